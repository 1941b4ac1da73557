/*
 * Adds a delayed loading dialog to LoadCallback. onStart starts a 600 ms timer, and the tip dialog
 * is shown on the UI thread only if loading is still true and the activity alive when it fires.
 * onSuccess and onError clear the flag and dismiss the dialog, so a subclass overriding them must
 * call super.
 */
package com.drarinor.applib.callback;

import android.app.Activity;
import android.app.AlertDialog;

import com.drarinor.applib.manager.AlertDialogManager;
import com.drarinor.applib.utils.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 带加载框的 LoadCallback 实现
 *
 */
public abstract class LoadingCallback extends LoadCallback {

    private AlertDialog dialog = null;
    private Activity activity;

    /**
     * 是否加载中
     */
    private boolean loading = false;

    public LoadingCallback(Activity activity) {
        this.activity = activity;
    }

    /**
     * 加载开始
     */
    public void onStart() {
        loading = true;
        // Example: a load ending after 400 ms clears loading first, so at 600 ms the timer finds
        // nothing to show and cancels itself.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (loading && AppUtils.isActivityAlive(activity)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialogManager.dismissDialog(dialog);
                            // Checked again on the UI thread because the load can finish between
                            // the timer check and this runnable.
                            if (loading) {
                                dialog = AlertDialogManager.showTipDialog(activity, AlertDialogManager.TipType.Loading);
                            }
                            timer.cancel();
                        }
                    });
                } else {
                    timer.cancel();
                }
            }
        }, 600);
    }

    /**
     * 加载完成
     */
    public void onError() {
        loading = false;
        AlertDialogManager.dismissDialog(dialog);
    }

    /**
     * 加载成功，子类可覆写该方法
     *
     * @param data 加载的数据
     */
    public void onSuccess(Object data) {
        loading = false;
        AlertDialogManager.dismissDialog(dialog);
    }
}
