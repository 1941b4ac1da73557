/*
 * Drives the member recharge page end to end against the stub backend. The test opens the page for
 * a member, checks that an empty amount is refused, and swaps the default salesman for another one
 * through the staff chooser by feeding it a hand-made result. It then submits an amount and checks
 * two things: the payment page address and its signature, and the row the stub server recorded for
 * the recharge.
 */
package com.cx580.paludina.functionModule.recharge;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.cx580.paludina.R;
import com.cx580.paludina.functionModule.appSetting.AppSettingKeys;
import com.cx580.paludina.functionModule.staff.view.StaffListChooseActivity;
import com.cx580.paludina.functionModule.store.Ui;
import com.cx580.paludina.stubserver.StubServer;
import com.cx580.paludina.testing.TestBackend;
import com.drarinor.applib.utils.crypto.SignUtils;
import com.drarinor.applib.widget.ColumnView;
import com.drarinor.webview.common.IntentKeys;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Member recharge: the salesman picked in the staff chooser, the recharge sent to the server, the payment page opened. */
@RunWith(RobolectricTestRunner.class)
public class RechargeEditActivityTest {

    /**
     * Kept from setUp so the test can read back the rows the page sent to the stub server.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
        TestBackend.login();
        // The payment address is checked later for /h5/patternOfPayment, so the test waits until
        // the patternOfPaymentUrl setting has loaded after login instead of racing it.
        Ui.waitFor(() -> !AppSettingKeys.getSettingValue("patternOfPaymentUrl").isEmpty());
    }

    @Test
    public void rechargeWithAPickedSalesman() {
        // A bare FragmentActivity stands in as the caller so that launchWithUser has a context to
        // start from.
        Activity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RechargeEditActivity.launchWithUser(home, "张三", "13700000001");
        // Ui.open builds the activity from the intent that launchWithUser started, so the page
        // receives the member's name and phone extras.
        RechargeEditActivity page = Ui.open(Ui.nextStarted(home));
        ColumnView saleMan = page.findViewById(R.id.cv_saleMan);
        assertEquals("王店长", saleMan.getTextRight());

        // With no amount typed, submitting must stop at the empty-amount toast and start nothing.
        Ui.click(page, R.id.action_button);
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());

        Ui.click(page, R.id.cv_saleMan);
        Intent choose = Ui.nextStarted(page);
        assertEquals(StaffListChooseActivity.class.getName(), choose.getComponent().getClassName());
        // The chooser is told which staff id is already selected; u1 is the salesman the page
        // showed by default.
        assertEquals("u1", choose.getStringExtra("staffIds"));
        Intent picked = new Intent().putExtra("names", "李师傅").putExtra("userIds", "u2");
        // Robolectric does not route results between activities, so the chooser's answer is
        // delivered by hand with its RESULT_CHOOSE code and the names and userIds extras.
        shadowOf(page).receiveResult(choose, StaffListChooseActivity.RESULT_CHOOSE, picked);
        assertEquals("李师傅", saleMan.getTextRight());

        ((ColumnView) page.findViewById(R.id.cv_rechargeValue)).setTextRight("500");
        Ui.click(page, R.id.action_button);

        Intent web = Ui.nextStarted(page);
        String url = web.getStringExtra(IntentKeys.URL_KEY);
        assertTrue(url.contains("/h5/patternOfPayment"));
        // The nonce goes into the URL as it was signed, with no line break.
        Matcher signed = Pattern.compile("tianluoSign=([A-Za-z0-9+/=]+)&paludia=(.+)$").matcher(url);
        assertTrue(url, signed.find());
        // The signed text is the fixed id m1, the phone, the amount 500, the send value 0 and the
        // nonce taken from the URL, in that order; signed with the login token it must equal the
        // URL-decoded paludia value.
        assertEquals(SignUtils.sign(TestBackend.token(), "m1" + "13700000001" + "500" + "0" + signed.group(1)),
                URLDecoder.decode(signed.group(2)));
        // The recharge request runs in the background, so the test waits until the stub server has
        // stored a row.
        Ui.waitFor(() -> !server.rows("recharge").isEmpty());
        JsonObject sent = server.rows("recharge").get(0);
        assertEquals("13700000001", sent.get("cellphone").getAsString());
        assertEquals("0", sent.get("sendValue").getAsString());
        // saleId carries the picked u2 rather than the default u1, which proves the chooser result
        // replaced the salesman.
        assertEquals("u2", sent.get("saleId").getAsString());
    }
}
