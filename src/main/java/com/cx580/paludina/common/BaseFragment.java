/*
 * Base fragment that keeps the Activity it attaches to and tracks whether its view exists, using
 * the onViewCreated and onDestroyView pair; isViewReady exposes that flag.
 */
package com.cx580.paludina.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;


/**
 * Fragment with a page name for analytics and a flag telling whether its view exists.
 */
public class BaseFragment extends Fragment {
    protected Activity activity;
    /** True between onViewCreated and onDestroyView. */
    protected boolean viewCreated = false;
    private String pageName = "";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    protected void setPageName(String name) {
        // Null becomes an empty string, so the page name is never null.
        this.pageName = name == null ? "" : name;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the superclass tears the view down.
        viewCreated = false;
        super.onDestroyView();
    }

    public boolean isViewReady() {
        return viewCreated;
    }
}
