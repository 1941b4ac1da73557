/*
 * Parsing helpers that turn strings into int, float, long, double and color values. Each catches
 * any failure, logs it, and returns a caller-supplied fallback instead of throwing. formatNumber
 * renders a value with two decimals and drops a trailing ".00".
 */
package com.drarinor.applib.utils;

import android.graphics.Color;
import android.text.TextUtils;

import java.text.DecimalFormat;

public class CastUtils {

    public static int castInt(String intText, int faildValue) {
        int result ;
        try {
            // Integer.parseInt rejects null, decimals such as "12.5", surrounding spaces and
            // out-of-range values, and all of these return faildValue.
            result = Integer.parseInt(intText);
        } catch (Exception e) {
            result = faildValue;
            LogUtils.logWarning("CastUtils.cast(String, Integer) faild. intText = " + intText + ", faildValue = " + faildValue, e);
        }
        return result;
    }

    public static float castFloat(String floatText, float faildValue) {
        float result ;
        try {
            // Null or unparsable text gives faildValue. Float.valueOf tolerates leading and
            // trailing whitespace.
            result = Float.valueOf(floatText);
        } catch (Exception e) {
            result = faildValue;
            LogUtils.logWarning("CastUtils.cast(String, float) faild. floatText = " + floatText + ", faildValue = " + faildValue, e);
        }
        return result;
    }

    public static long castLong(String floatText, long faildValue) {
        long result ;
        try {
            // Long.valueOf accepts only whole numbers, so decimal text falls back to faildValue.
            result = Long.valueOf(floatText);
        } catch (Exception e) {
            result = faildValue;
            LogUtils.logWarning("CastUtils.cast(String, long) faild. floatText = " + floatText + ", faildValue = " + faildValue, e);
        }
        return result;
    }

    // 去掉空格
    public static String removeSpaces(String text) {
        // Only the ordinary space character is removed, so tabs and newlines remain. A null text
        // throws.
        return text.replace(" ", "");
    }

    /**
     * 数字转换
     * @param donleText
     * @param faildValue
     * @return
     */
    public static double castDouble(String donleText, double faildValue) {
        double result ;
        try {
            result = Double.valueOf(donleText);
        } catch (Exception e) {
            result = faildValue;
            LogUtils.logWarning("CastUtils.cast(String, double) faild. doubleText = " + donleText + ", faildValue = " + faildValue, e);
        }
        return result;
    }

    /**
     * 颜色转换
     * @param colorText
     * @param faildColorText
     * @return
     */
    public static int parseColorOr(String colorText, String faildColorText) {
        int color ;
        try {
            // Falls back in three steps: colorText, then faildColorText, then opaque black.
            color = Color.parseColor(colorText);
        } catch (Exception e) {
            LogUtils.logError("", e);
            try {
                // 返回默认值
                color = Color.parseColor(faildColorText);
            } catch (Exception ee) {
                LogUtils.logError("", ee);
                color = Color.parseColor("#000000");
            }
        }
        return color;
    }

    public static int parseHexColorOr(String fontColor, int faildValue){
        try {
            // Only text starting with "#" is parsed. Color names such as "red" return faildValue
            // unchanged.
            if (!TextUtils.isEmpty(fontColor) && fontColor.startsWith("#")) {
                faildValue = Color.parseColor(fontColor);
            }
        } catch (Exception e) {
            LogUtils.logError("", e);
        }
        return faildValue;
    }
    /**
     *  对数据进行保留两位小数解析
     * @param money
     * @return
     */
    public static String formatNumber(Object money) {
        String zhengshu = "";
        String xiaoshu = "";
        try {
            // Any value whose string form is not numeric, including null, is caught and yields an
            // empty string.
            Double p = Double.valueOf(String.valueOf(money));
            DecimalFormat decimalFormat = new DecimalFormat("#.00");
            // "#.00" omits the leading zero, so 0.5 formats as ".50". The whole part is repaired
            // below.
            String temp = decimalFormat.format(p);
            zhengshu = temp.substring(0, temp.length() - 3);
            // A tiny negative such as -0.001 formats as "-.00", and this drops the sign so the
            // result becomes "0".
            if (zhengshu.equals("-") && temp.endsWith("00")) zhengshu = "";
            // An empty or sign-only whole part gets a zero. For example, ".50" becomes "0.50" and
            // "-.50" becomes "-0.50".
            if (zhengshu.isEmpty() || zhengshu.equals("-")) zhengshu += "0";
            xiaoshu = temp.length() > 2 ? temp.substring(temp.length() - 2) : "";
            String result = zhengshu + "." + xiaoshu;
            // Only a ".00" ending is trimmed, so 3 gives "3" while 1234.5 gives "1234.50".
            if(result.endsWith(".00")) result = result.substring(0,result.indexOf(".00"));
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
