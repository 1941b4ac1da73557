package com.cx580.paludina.common;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cx580.paludina.R;

/**
 * Base of every screen: a support FragmentActivity with the plain title bar (back button, title,
 * right text) and the back-key hooks its subclasses override.
 */
public class ToastActivity extends FragmentActivity implements View.OnClickListener {
    /** This screen, for callbacks and helpers that need the Activity. */
    protected FragmentActivity activity;
    protected ImageButton backButton;
    protected TextView titleView;
    protected TextView rightTitleView;
    /** Set by subclasses that are leaving: further back presses are then ignored. */
    protected boolean backDisabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
    }

    public void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds the title bar of the layout set by setContentView (view_title_bar); a layout without one
     * gets it put on top.
     */
    protected void initTitleBar(String title) {
        if (findViewById(R.id.tv_title) == null) {
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            LinearLayout column = new LinearLayout(this);
            column.setOrientation(LinearLayout.VERTICAL);
            getLayoutInflater().inflate(R.layout.view_title_bar, column, true);
            while (content.getChildCount() > 0) {
                View child = content.getChildAt(0);
                content.removeViewAt(0);
                column.addView(child, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            }
            content.addView(column, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(title);
        backButton = (ImageButton) findViewById(R.id.ib_back);
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }
        rightTitleView = (TextView) findViewById(R.id.tv_titleRight);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_back && !isFinishing()) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        if (backDisabled || handleBackPress(null)) {
            return;
        }
        finishIfAllowed();
    }

    /**
     * Back key or title-bar back: true when the subclass has handled it.
     */
    public boolean handleBackPress(KeyEvent event) {
        return interceptBack();
    }

    /**
     * Returns whether the back press was handled here; false lets the screen close.
     */
    public boolean interceptBack() {
        return false;
    }

    /**
     * Closes the screen unless it is already closing.
     */
    protected void finishIfAllowed() {
        if (!isFinishing()) {
            finish();
        }
    }
}
