/*
 * Fixed Chinese display strings for map screens, such as distance units, route-step words and
 * navigation button texts, held as constants numbered label01 to label20 with no locale switching.
 * The names carry no meaning, so a caller must check the literal value before picking one.
 */
package com.drarinor.map.common;

/**
 * 地图中用到的描述字符<br>无多语言支持
 *
 */
public class MapLabels {

    public static final String label01 = "公里";
    public static final String label02 = "米";
    public static final String label03 = "步行";
    public static final String label04 = "去往";
    public static final String label05 = "车站";
    public static final String label06 = "目的地";
    public static final String label07 = "出发地";
    public static final String label08 = "大约";
    public static final String label09 = "方向";
    public static final String label10 = "上车";
    public static final String label11 = "下车";
    public static final String label12 = "站";
    public static final String label13 = "交叉路口";
    public static final String label14 = "类别";
    public static final String label15 = "地址";
    public static final String label16 = "上一步";
    public static final String label17 = "下一步";
    public static final String label18 = "公交";
    public static final String label19 = "乘车";
    public static final String label20 = "到达";

}
