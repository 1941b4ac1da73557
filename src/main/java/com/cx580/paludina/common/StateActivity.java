/*
 * Lays an overlay inflated from view_state over the activity content, with loading, error and
 * empty panels. initStateViews must run after the content layout, and the title bar if there is
 * one, is in place; until it runs, the show methods do nothing. Each show method hands one panel,
 * or null for the body, to showState, which shows only that panel.
 */
package com.cx580.paludina.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cx580.paludina.R;

/**
 * Screen with a page name for analytics and loading / error / empty state views laid over its body
 * (below the title bar). A tap on the error view calls onRefresh.
 */
public class StateActivity extends ToastActivity {
    private String pageName = "";
    private View stateLayout;
    private View loadingView;
    private View errorView;
    private View emptyView;

    protected void setPageName(String pageName) {
        this.pageName = pageName == null ? "" : pageName;
    }

    protected void initDefaultStateViews() {
        initStateViews(getString(R.string.state_empty));
    }

    protected void initStateViews(String emptyText) {
        // android.R.id.content is the activity's content FrameLayout, which is why FrameLayout
        // params are used.
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        stateLayout = getLayoutInflater().inflate(R.layout.view_state, content, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // When the layout has a title bar, the overlay starts below it, so the back button stays
        // visible and usable.
        if (findViewById(R.id.tv_title) != null) {
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        }
        // Added last, so the overlay draws above the existing content children.
        content.addView(stateLayout, params);
        loadingView = stateLayout.findViewById(R.id.layout_stateLoading);
        errorView = stateLayout.findViewById(R.id.layout_stateError);
        emptyView = stateLayout.findViewById(R.id.layout_stateEmpty);
        ((TextView) stateLayout.findViewById(R.id.tv_stateEmpty)).setText(emptyText);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
        // Starts hidden, so the body shows until a show method is called.
        stateLayout.setVisibility(View.GONE);
    }

    private void showState(View shown) {
        if (stateLayout == null) {
            return;
        }
        // Null hides the whole overlay and exposes the body; any other panel makes the overlay
        // visible with only that panel shown.
        stateLayout.setVisibility(shown == null ? View.GONE : View.VISIBLE);
        loadingView.setVisibility(shown == loadingView ? View.VISIBLE : View.GONE);
        errorView.setVisibility(shown == errorView ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(shown == emptyView ? View.VISIBLE : View.GONE);
    }

    protected void showLoading() {
        showState(loadingView);
    }

    protected void showBody() {
        showState(null);
    }

    protected void showError() {
        showState(errorView);
    }

    protected void showEmpty() {
        showState(emptyView);
    }

    /**
     * Retry from the error view; subclasses load their data again.
     */
    protected void onRefresh() {
    }
}
