/*
 * Runs one payment and reports its outcome both to a static PayListener and to the caller as an
 * activity result. start validates its inputs, finishes any earlier page registered for the same
 * listener, stores the listener and launches this activity with the PayInfo extra. onCreate reads
 * that extra and records the listener-to-page map. startPay then hands the one supported channel
 * and type to PayPlugin, whose reply arrives in onActivityResult. onPaySuccess and finishWithError
 * each notify the listener, clear it, set the result and finish.
 */
package com.drarinor.paymodule.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.drarinor.paymodule.PayModuleResources;
import com.drarinor.paymodule.listener.PayListener;
import com.drarinor.paymodule.model.PayInfo;
import com.drarinor.paymodule.model.PayType;
import com.drarinor.paymodule.util.AppInstallUtils;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class PayActivity extends ToastActivity {

    public static final String EXTRA_PAY_INFO = "payInfo";

    /**
     * Request code for startActivityForResult; the caller then receives RESULT_ERROR or
     * RESULT_SUCCESS as the result code.
     */
    public static final int REQUEST_CODE_PAY = 33333;

    public static final int RESULT_ERROR = 44444;

    public static final int RESULT_SUCCESS = 66666;

    /**
     * Shared between start and the running page; it is cleared after the first result so later
     * results do not reach it.
     */
    private static PayListener listener;

    /**
     * Points at the running page's own payActivityMap; being weak, it does not by itself keep a
     * finished page's map alive.
     */
    private static WeakReference<Map<PayListener, PayActivity>> listenerMap;

    private PayInfo payInfo = null;

    private Map<PayListener, PayActivity> payActivityMap;

    public static void start(Activity activity, PayInfo payInfo, PayListener payListener) {
        if (activity == null || payInfo == null || payListener == null) {
            if (payListener != null) {
                payListener.onPayResult(false, "支付信息无效");
            }
            return;
        }
        // A page still open for the same listener is finished before the new one starts; a page
        // for a different listener keeps running, though the shared map reference is dropped.
        if (listenerMap != null) {
            Map<PayListener, PayActivity> payActivityMap = listenerMap.get();
            if (payActivityMap != null) {
                PayActivity oldPayActivity = payActivityMap.get(payListener);
                if (oldPayActivity != null && !oldPayActivity.isFinishing()) {
                    oldPayActivity.finish();
                }
            }
            listenerMap = null;
            listener = null;
        }
        PayActivity.listener = payListener;
        Intent intent = new Intent();
        intent.setClass(activity, PayActivity.class);
        intent.putExtra(EXTRA_PAY_INFO, payInfo);
        activity.startActivityForResult(intent, REQUEST_CODE_PAY);
    }

    /**
     * Returns the not-installed message only for a valid WFT channel with ZFB_WAP type when the
     * package named here is not installed, otherwise ""; type must be non-null whenever context
     * is.
     */
    public static String getAlipayMissingMessage(Context context, PayType type) {
        return context != null && type.isValid() && PayType.PayChannel.WFT == type.payChannel
                && PayType.Type.ZFB_WAP == type.type
                && !AppInstallUtils.isAppInstalled(context,
                        "com.eg.android.AlipayGphone") ? context
                .getString(PayModuleResources.StringResources.pay_module_not_install_zfb) : "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFromIntent();
        // initFromIntent has already reported a missing payInfo and finished the page.
        if (!isFinishing()) {
            startPay(payInfo);
        }
    }

    /**
     * A missing or non-PayInfo extra leaves payInfo null, which ends the page with an error that
     * still reaches the listener, since the listener is set at that point.
     */
    public void initFromIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_PAY_INFO)) {
            Serializable serializable = intent.getSerializableExtra(EXTRA_PAY_INFO);
            if (serializable instanceof PayInfo) {
                payInfo = (PayInfo) serializable;
            }
        }
        if (listener != null) {
            payActivityMap = new HashMap<>();
            payActivityMap.put(listener, this);
            listenerMap = new WeakReference<>(payActivityMap);
        }
        if (payInfo == null) {
            finishWithError("请使用pay(Activity activity, PayInfo payInfo, PayListener payListener)方法实例化");
            return;
        }
    }

    public void startPay(PayInfo payInfo) {
        if (payInfo == null || !payInfo.isValid() || !payInfo.payType.isValid()) {
            finishWithError(getString(
                    PayModuleResources.StringResources.pay_module_net_error));
            return;
        }
        // An empty result means the check passed; any text becomes the error reported to the
        // listener.
        String error = getAlipayMissingMessage(this, payInfo.payType);
        if (!TextUtils.isEmpty(error)) {
            finishWithError(error);
            return;
        }
        switch (payInfo.payType.payChannel) {
            case WFT: {
                switch (payInfo.payType.type) {
                    case ZFB_WAP: {
                        // The only supported combination: payKey becomes the plugin's token id,
                        // and the plugin's outcome comes back through onActivityResult.
                        RequestMsg msg = new RequestMsg();
                        msg.setTokenId(payInfo.payKey);
                        msg.setTradeType(MainApplication.PAY_NEW_ZFB_WAP);
                        PayPlugin.unifiedH5Pay(this, msg);
                        break;
                    }
                    default: {
                        finishWithError(getString(
                                PayModuleResources.StringResources.pay_module_not_pay_type));
                    }
                }
                break;
            }
            default:
                finishWithError(getString(
                        PayModuleResources.StringResources.pay_module_not_pay_channel));
        }
    }

    public void onPaySuccess() {
        if (listener != null) {
            listener.onPayResult(true, "");
            listener = null;
        }
        setResult(RESULT_SUCCESS);
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Null is normalised to "" so the listener never receives null; only a non-empty message is
     * attached to the result as the errorMsg extra.
     */
    public void finishWithError(String error) {
        if (TextUtils.isEmpty(error)) {
            error = "";
        }
        if (TextUtils.isEmpty(error)) {
            setResult(RESULT_ERROR);
        } else {
            Intent intent = new Intent();
            intent.putExtra("errorMsg", error);
            setResult(RESULT_ERROR, intent);
        }
        if (listener != null) {
            listener.onPayResult(false, error);
            listener = null;
        }
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean paySuccess = false;
        // Success requires an extras value resultCode equal to "success" ignoring case; cancelled
        // or empty results end as not paid, whatever the request code.
        if (data != null && data.getExtras() != null) {
            paySuccess = "success".equalsIgnoreCase(data.getExtras().getString("resultCode"));
        }
        if (paySuccess) {
            onPaySuccess();
        } else {
            finishWithError("未支付");
        }
    }

}
