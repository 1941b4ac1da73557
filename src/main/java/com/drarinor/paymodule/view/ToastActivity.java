/*
 * Base activity that adds showToast, which shows a short toast and ignores null or empty messages.
 */
package com.drarinor.paymodule.view;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastActivity extends Activity {

    public void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

}
