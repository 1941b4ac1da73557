package com.drarinor.webview.common;

/**
 * 页面状态类
 */
public class PageState {
    /**
     * -1 marks an unset int; flag instead starts at DEFAULT_INT, which is 0.
     */
    public static final int NO_VALUE_INT = -1;
    public static final int DEFAULT_INT = 0;

    // 附带数据
    public Object data;
    // 标题
    public String title = "";
    public String extra;
    // 自定义标志
    public int flag = DEFAULT_INT;
    public String url = "";
    // 以页面的tag判断页面 例如 首页 我的 等
    public String pageTag = "";
}
