/*
 * Checks connectivity for an activity and, when no network is available, shows a dialog whose
 * confirm button opens the system network settings. checkNetwork is the entry point;
 * showNetworkDialog repeats the liveness check before it builds UI on the activity.
 */
package com.cx580.paludina.common.support;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cx580.paludina.R;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.NetWorkUtils;
import com.drarinor.applib.widget.CommonDialog;

/**
 * 网络检查
 */
public class NetworkChecker {
    /**
     * 网络设置
     */
    public static void checkNetwork(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // When the network is available nothing is shown.
        boolean network = NetWorkUtils.isNetworkAvailable(activity);
        if (!network) {
            showNetworkDialog(activity);
        }
    }

    /**
     * 显示对话框
     */
    private static void showNetworkDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String title = AppUtils.getString(R.string.warm_prompt);
        String tip = AppUtils.getString(R.string.network_dialog_message);
        new CommonDialog.Builder(activity)
                .setMessage(tip).setButtonListener(new CommonDialog.ButtonListener() {
            // Cancel only dismisses the dialog; nothing else happens.
            @Override
            public void onCancel(View v) {
            }

            @Override
            public void onConfirm(View v) {
                // The settings intent is started from the same activity the dialog belongs to.
                Intent intent = NetWorkUtils.getNetworkSettingsIntent();
                activity.startActivity(intent);
            }
        })
                .setTitle(title)
                .setPositiveButton(R.string.config_network)
                .create()
                .show();
    }
}
