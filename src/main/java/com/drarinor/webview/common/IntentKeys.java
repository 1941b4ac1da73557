/*
 * Extra names written by openPage and read by getNextIntents and the pages they start.
 */
package com.drarinor.webview.common;

/**
 * 统一管理intent中的key
 */
public class IntentKeys {
    public static final String URL_KEY = "url";
    public static final String PAGE_CONFIG_KEY = "webPageConfig";
    // 后续页面的类全名称列表
    public static final String NEXT_ACTIVITY_NAME_KEY = "nextActivityName";
}
