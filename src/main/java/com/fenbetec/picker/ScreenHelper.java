/*
 * Reads the current width of the Activity's display, in pixels, from its resources' display
 * metrics.
 */
package com.fenbetec.picker;

import android.app.Activity;

/**
 * The size of an Activity's screen.
 */
public class ScreenHelper {
    private final Activity activity;

    public ScreenHelper(Activity activity) {
        this.activity = activity;
    }

    public int getScreenWidth() {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }
}
