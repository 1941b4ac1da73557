/*
 * Applies the app accent colour to a pull-to-refresh spinner, doing nothing for a null layout.
 */
package com.cx580.paludina.util;

import android.support.v4.widget.SwipeRefreshLayout;

import com.cx580.paludina.R;

public class SwipeRefreshHelper {

    public static void applyColorScheme(SwipeRefreshLayout refreshLayout) {
        if (refreshLayout == null)
            return;
        refreshLayout.setColorSchemeResources(R.color.colorAccent);
    }
}
