/*
 * Tests a color's perceived darkness computed from weighted RGB luma.
 */
package com.drarinor.applib.utils;

import android.graphics.Color;

public class ColorUtils {

    /**
     * 按亮度计算颜色深度，深度不低于0.4时返回true
     * @param color
     * @return
     */
    public static boolean isLightColor(int color) {
        // Returns true when darkness is at least 0.4. Black gives true, white gives false, and
        // mid-gray 128 gives darkness 0.498, so true.
        return !(1 - (0.299 * Color.red(color) + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) / 255 < 0.4);
    }
}
