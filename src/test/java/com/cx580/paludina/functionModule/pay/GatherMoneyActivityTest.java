/*
 * Drives the cash-collection flow against the stub backend: after login it opens
 * GatherMoneyActivity, checks today's reception count label, then follows the fee entry into
 * InputFeeActivity. There it checks how the amount field filters typed text and that submitting a
 * valid amount starts a web page whose URL carries that amount. setUp waits until the
 * gatherMoneyFeeUrl setting is non-empty, so the final URL check does not run before that setting
 * has loaded.
 */
package com.cx580.paludina.functionModule.pay;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.functionModule.appSetting.AppSettingKeys;
import com.cx580.paludina.functionModule.store.Ui;
import com.cx580.paludina.testing.TestBackend;
import com.drarinor.webview.common.IntentKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Collect money: today's cars in service, then an amount typed on the fee page opens the fee web page. */
@RunWith(RobolectricTestRunner.class)
public class GatherMoneyActivityTest {

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.login();
        Ui.waitFor(() -> !AppSettingKeys.getSettingValue("gatherMoneyFeeUrl").isEmpty());
    }

    @Test
    public void showsTodaysCountAndCollectsAValidAmount() {
        GatherMoneyActivity page = Robolectric.buildActivity(GatherMoneyActivity.class).setup().get();
        TextView reception = page.findViewById(R.id.tv_reception);
        // The count label fills in asynchronously, so waitFor polls until the text reports exactly
        // one car, the number the seeded backend data yields.
        Ui.waitFor(() -> "当前有1辆车正在接待".equals(reception.getText().toString()));

        Ui.click(page, R.id.layout_fee);
        InputFeeActivity fee = Ui.open(Ui.nextStarted(page));
        EditText amount = fee.findViewById(R.id.et_fee);
        Button submit = fee.findViewById(R.id.btn_bottom);

        amount.setText("12.5a");        // not an amount: the screen drops what makes it invalid
        assertEquals("12.5", amount.getText().toString());
        amount.setText("12.55");
        amount.getText().insert(3, "3");  // a third decimal typed in the middle is refused, the rest kept
        assertEquals("12.55", amount.getText().toString());
        amount.setText("");
        // An empty field must leave the submit button disabled; the click below only comes after a
        // valid 12.5 is typed again.
        assertFalse(submit.isEnabled());
        amount.setText("12.5");
        Ui.click(fee, R.id.btn_bottom);

        Intent web = Ui.nextStarted(fee);
        String url = web.getStringExtra(IntentKeys.URL_KEY);
        // The amount appears URL-encoded as payAmount%3D12.5, that is payAmount=12.5 inside an
        // already encoded parameter; passing url as the message prints it if the check fails.
        assertTrue(url, url.contains("/h5/gatherMoneyFee") && url.contains("payAmount%3D12.5"));
    }
}
