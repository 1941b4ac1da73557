/*
 * Loads the app's bundled font from assets, returning Typeface.DEFAULT when loading throws or
 * gives null.
 */
package com.cx580.paludina.util;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.Log;

public class FontLoader {

    public static Typeface loadAppFont(Activity activity) {
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Reznor_Downward_Spiral.ttf");
        } catch (Exception e) {
            Log.e("", "", e);
        }
        if (typeface == null) {
            typeface = Typeface.DEFAULT; //加载失败时使用默认字体
        }
        return typeface;
    }
}
