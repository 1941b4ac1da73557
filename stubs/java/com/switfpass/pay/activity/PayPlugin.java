// Stand-in for the SwiftPass pay SDK's com.switfpass.pay.activity.PayPlugin. There is no pay page: the
// calling Activity gets its onActivityResult on the next main-loop turn with extra "resultCode", which is
// "fail" (unpaid) unless a test sets nextResultCode to "success".
package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.switfpass.pay.bean.RequestMsg;

import java.lang.reflect.Method;

public class PayPlugin {
    public static final int REQUEST_CODE = 0x1001;
    public static String nextResultCode = "fail";
    /** The last request handed to the SDK. */
    public static RequestMsg lastRequest;

    public static void unifiedH5Pay(final Activity activity, RequestMsg msg) {
        lastRequest = msg;
        final Intent data = new Intent();
        data.putExtra("resultCode", nextResultCode);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
