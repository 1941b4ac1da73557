/*
 * Converts dp to pixels, reports the screen size and status bar height, makes the status bar
 * translucent, pads a view below it, and sizes a ListView to its full content. initScreen caches
 * the screen size in static fields. The size getters use that cache only when given a null
 * context; otherwise they read the context's current display metrics.
 */
package com.drarinor.applib.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Screen size and dp/px conversion, and list-height fitting for lists inside scroll views.
 */
public class DensityUtils {

    /**
     * Filled by initScreen; stays 0 until it runs.
     */
    private static int screenWidth;
    private static int screenHeight;

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 1 dp at density 1.5 is 1.5,
        // plus 0.5 is 2.0, which casts to 2.
        return (int) (dp * density + 0.5f);
    }

    /** Reads the screen size once at start-up. */
    public static void initScreen(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        if (context == null) {
            return screenWidth;
        }
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        if (context == null) {
            return screenHeight;
        }
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name; id 0 means it was not
        // found, and the height is then 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Adds the status bar height above a view that is drawn under a translucent status bar. */
    public static void setTopPadding(Context context, View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Adds to the existing top padding, so calling this twice on one view pads it twice.
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getStatusBarHeight(context),
                    view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    /** Lets the content draw under a translucent status bar. */
    public static void adaptStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static int getViewLeft(View view) {
        return view.getLeft();
    }

    public static int getViewTop(View view) {
        return view.getTop();
    }

    /** Sets a list's height to the sum of its rows, for a list inside a scroll view. */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position, and the
            // UNSPECIFIED specs let each row take its natural height.
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // n rows have n-1 dividers between them, so 3 rows of 40 px with a 2 px divider give 120 +
        // 2*2 = 124; Math.max keeps an empty adapter at 0.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}
