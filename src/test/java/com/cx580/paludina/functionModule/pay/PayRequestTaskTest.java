/*
 * Exercises PayRequestTask from order id to callback: it asks the stub backend's
 * service.pay.getPayInfo for the order's pay info, starts PayActivity, and the pay SDK's outcome
 * comes back through PayResultCallback. PayPlugin.nextResultCode chooses the outcome of the next
 * payment and PayPlugin.lastRequest records what the SDK was given, so one test can run an unpaid
 * and then a paid attempt in turn. tearDown resets nextResultCode to fail so the next test starts
 * on the unpaid path.
 */
package com.cx580.paludina.functionModule.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentActivity;

import com.cx580.paludina.functionModule.store.Ui;
import com.cx580.paludina.stubserver.StubServer;
import com.cx580.paludina.testing.TestBackend;
import com.drarinor.paymodule.view.PayActivity;
import com.switfpass.pay.activity.PayPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Native payment: service.pay.getPayInfo gives the SDK token, PayActivity runs the pay SDK, the result reaches the caller. */
@RunWith(RobolectricTestRunner.class)
public class PayRequestTaskTest {

    private StubServer server;
    private Activity host;
    /**
     * A one-slot array lets the anonymous callback write the result; null means no callback has
     * fired yet.
     */
    private final String[] outcome = new String[1];

    @Before
    public void setUp() {
        server = TestBackend.start();
        TestBackend.login();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Registers a package with the Alipay package name on Robolectric's package manager, so
        // the host appears to have that app installed.
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(host.getPackageManager()).installPackage(alipay);
    }

    @After
    public void tearDown() {
        PayPlugin.nextResultCode = "fail";
    }

    private void pay() {
        // Cleared on each call so the wait below only ends on this payment's callback, not on an
        // earlier one.
        outcome[0] = null;
        new PayRequestTask(host, "order-1", new PayRequestTask.PayResultCallback() {
            @Override
            public void onPaySuccess() {
                outcome[0] = "paid";
            }

            @Override
            public void onPayFailed(String errorMsg) {
                outcome[0] = errorMsg;
            }
        }).execute();
        // PayRequestTask must start PayActivity; Ui.open then launches that intent so the SDK flow
        // runs and calls back.
        Intent payPage = Ui.nextStarted(host);
        assertEquals(PayActivity.class.getName(), payPage.getComponent().getClassName());
        Ui.open(payPage);
        Ui.waitFor(() -> outcome[0] != null);
    }

    @Test
    public void unpaidAndPaidResultsReachTheCaller() {
        pay();
        assertEquals("order-1", server.lastParams("service.pay.getPayInfo").get("pay_info").getAsString());
        assertEquals("token-pi1", PayPlugin.lastRequest.getTokenId());
        // Before nextResultCode is switched to success, the callback receives the failure message
        // 未支付.
        assertEquals("未支付", outcome[0]);

        // Switching the plugin's result makes the second run end in onPaySuccess.
        PayPlugin.nextResultCode = "success";
        pay();
        assertEquals("paid", outcome[0]);
    }
}
