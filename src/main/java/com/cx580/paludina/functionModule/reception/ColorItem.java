/*
 * Fixed palette of twelve car colours, each a label (value) and a hex colour, kept as a JSON
 * string. getDataList parses that string into ColorItem objects on each call. findItemByValue
 * searches that list by label.
 */
package com.cx580.paludina.functionModule.reception;

import com.drarinor.applib.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ColorItem implements Serializable {

    private static String colorJson = "[{\n" +
            "\t\"value\": \"白色\",\n" +
            "\t\"color\": \"#FFFFFF\"\n" +
            "}, {\n" +
            "\t\"value\": \"红色\",\n" +
            "\t\"color\": \"#F66262\"\n" +
            "}, {\n" +
            "\t\"value\": \"黑色\",\n" +
            "\t\"color\": \"#5B5B5B\"\n" +
            "}, {\n" +
            "\t\"value\": \"银色\",\n" +
            "\t\"color\": \"#DBDBDB\"\n" +
            "}, {\n" +
            "\t\"value\": \"香槟色\",\n" +
            "\t\"color\": \"#E9D3BD\"\n" +
            "}, {\n" +
            "\t\"value\": \"灰色\",\n" +
            "\t\"color\": \"#AFAFAF\"\n" +
            "}, {\n" +
            "\t\"value\": \"蓝色\",\n" +
            "\t\"color\": \"#659ED9\"\n" +
            "}, {\n" +
            "\t\"value\": \"黄色\",\n" +
            "\t\"color\": \"#EEDE3E\"\n" +
            "}, {\n" +
            "\t\"value\": \"绿色\",\n" +
            "\t\"color\": \"#81C182\"\n" +
            "}, {\n" +
            "\t\"value\": \"咖啡色\",\n" +
            "\t\"color\": \"#B58E6B\"\n" +
            "}, {\n" +
            "\t\"value\": \"橙色\",\n" +
            "\t\"color\": \"#F5A623\"\n" +
            "}, {\n" +
            "\t\"value\": \"其他\",\n" +
            "\t\"color\": \"#1A1A1A\"\n" +
            "}]";

    public String color = ""; // 颜色值

    public String value = ""; // 选项

    /**
     * 获取数据列表
     */
    public static List<ColorItem> getDataList() {

        // The JSON is parsed again on each call, so each caller gets its own objects and may
        // change them without affecting other callers.
        List<ColorItem> result = (List<ColorItem>) GsonUtils.fromJson(colorJson, new TypeToken<List<ColorItem>>() {
        }.getType());

        if (result == null) {
            result = new ArrayList<>();
        }

        return result;
    }

    /**
     * 按value的值从列表中查找
     */
    public static ColorItem findItemByValue(String value) {
        ColorItem result = null;
        // The loop does not stop at the first match, so the last match wins; the labels are
        // distinct, so at most one matches.
        for (ColorItem item : getDataList()) {
            if (item.value.equals(value)) {
                result = item;
            }
        }

        // When nothing matches, including a null value, a blank item with empty colour and label
        // is returned, so callers never get null.
        if (result == null) {
            result = new ColorItem();
        }
        return result;
    }
}
