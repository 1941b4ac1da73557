/*
 * Base activity for web pages. It colours the status bar, wires a toolbar title and back button,
 * shows and hides a single ProgressDialog, and routes the back key. Dialog work is posted through
 * the activity's Handler and guarded by isActive, which onCreate sets and onDestroy clears, so
 * dialog requests that run after destruction do nothing. Subclasses customise back-key handling by
 * overriding onBackKeyDown. They call initToolbar once their layout is set, because it looks up
 * the views by id.
 */
package com.drarinor.webview.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drarinor.applib.utils.AppUtils;
import com.drarinor.webview.R;

/**
 * Activity基类；
 */
public class WebViewBaseActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {
    /**
     * Read inside the posted dialog runnables, which may run after the activity is gone.
     */
    public boolean isActive;

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the activity; dialog runnables run there.
     */
    public Handler handler = new Handler();
    protected Activity activity;

    protected TextView titleView;
    protected ProgressDialog progressDialog;
    protected ImageButton backButton;
    protected String title;

    public WebViewBaseActivity() {
        // Gives inner classes and subclasses a plain reference to this activity.
        activity = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setStatusBarColor(this, getResources().getColor(R.color.status_bar));
        isActive = true;
    }

    /**
     * 初始化头部控件
     *
     * @param title 标题
     */
    protected void initToolbar(String title) {
        // Both views are optional; a layout without them leaves the field null, and no text or
        // listener is set.
        titleView = (TextView) findViewById(R.id.tv_title);
        if (titleView != null) {
            titleView.setText(title);
        }
        backButton = (ImageButton) findViewById(R.id.ib_toolbar_left);
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }
    }

    /**
     * 设置头部标题
     *
     * @param title 标题
     */
    protected void setPageTitle(String title) {
        // Only stores the value; titleView is not updated here.
        this.title = title;
    }

    /**
     * 显示进度dialog，即显示菊花...
     */
    public void showProgressDialog(final String title, final String message, final boolean cancelable) {
        // Posting lets callers on any thread ask for a dialog. A dialog already showing is updated
        // in place instead of a second one being stacked.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isActive && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setTitle(title);
                    progressDialog.setMessage(message);
                } else if (isActive) {
                    // Created indeterminate with the caller's cancelable flag; the reference is
                    // kept so that dismissProgressDialog can close it.
                    progressDialog = ProgressDialog.show(WebViewBaseActivity.this, title, message, true, cancelable);
                }
            }
        });
    }

    /**
     * 显示等待菊花
     */
    public void showWaitingDialog(String message, boolean cancelable) {
        showProgressDialog(this.getString(R.string.please_wait), message, cancelable);
    }

    /**
     * 显示等待菊花
     */
    public void showWaitingMessage(String message) {
        showWaitingDialog(message, true);
    }

    /**
     * 显示不带标题的dialog
     */
    public void showUntitledProgress(String message, boolean cancelable) {
        showProgressDialog(null, message, cancelable);
    }

    /**
     * 隐藏dialog
     */
    public void dismissProgressDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Skipped once destroyed, and progressDialog then keeps its reference.
                if (!isActive) {
                    return;
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    // Clearing the field makes the next showProgressDialog create a fresh dialog
                    // instead of updating this one.
                    progressDialog = null;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cleared before the superclass call, so runnables that run later already see the page as
        // inactive.
        isActive = false;
        super.onDestroy();
    }

    /**
     * 根据给定Activity切换软键盘；
     */
    public void hideKeyboard(Activity activity) {
        // Sets the soft input mode and then toggles the keyboard with HIDE_NOT_ALWAYS, so the
        // outcome depends on whether the keyboard is currently shown.
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses go to onBackKeyDown so that subclasses can intercept them; other keys get
        // the normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return onBackKeyDown(event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 点击返回键
     */
    public boolean onBackKeyDown(KeyEvent event) {
        // Calls the superclass onKeyDown directly, skipping this class's override, so it cannot
        // loop back into onBackKeyDown.
        return super.onKeyDown(KeyEvent.KEYCODE_BACK, event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the toolbar back button is handled; the finishing check avoids a second finish
        // call.
        if (id == R.id.ib_toolbar_left) {
            if (!isFinishing()) {
                finish();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish, including the toolbar back button, so closing always plays the
        // slide animation pair.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }
}
