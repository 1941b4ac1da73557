/*
 * Covers ticket-code verification. In one path the user picks typing on the selection page, enters
 * a code, and the matching order page opens. In the other, codes that are too short are refused on
 * the device, and codes the server does not know show the server's message without opening any
 * page.
 */
package com.cx580.paludina.functionModule.scan;

import android.content.Intent;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ticket verification: choose typing, type a code, service.order.validity leads to the order page. */
@RunWith(RobolectricTestRunner.class)
public class TicketNumberVerifyTest {

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.login();
        // The order page address is built from the orderConsumeUrl setting, so the test waits for
        // it to load.
        Ui.waitFor(() -> !AppSettingKeys.getSettingValue("orderConsumeUrl").isEmpty());
    }

    @Test
    public void typedCodeOpensItsOrderPage() {
        SelectWayToVerifyTicketActivity way = Robolectric.buildActivity(SelectWayToVerifyTicketActivity.class).setup().get();
        Ui.click(way, R.id.tv_numberVerify);
        // Tapping the typing option starts TicketNumberVerify, and Ui.open builds it from that
        // intent.
        TicketNumberVerify page = Ui.open(Ui.nextStarted(way));

        ((EditText) page.findViewById(R.id.et_ticketCode)).setText("8888 0000 1");
        Ui.click(page, R.id.actionButton);

        Intent order = Ui.nextStarted(page);
        String url = order.getStringExtra(IntentKeys.URL_KEY);
        // The code was typed with spaces, yet the stub still resolves it to order o2, so the
        // spaces do not stop the lookup.
        assertTrue(url, url.endsWith("/h5/orderConsume?orderId=o2"));
    }

    @Test
    public void shortOrUnknownCodesAreRefusedWithAMessage() {
        TicketNumberVerify page = Robolectric.buildActivity(TicketNumberVerify.class).setup().get();
        TextView error = page.findViewById(R.id.tv_errorText);
        EditText code = page.findViewById(R.id.et_ticketCode);

        // Seven characters fail the length check on the device, so the error text is set at once
        // with no request sent.
        code.setText("1234567");
        Ui.click(page, R.id.actionButton);
        assertEquals("请输入正确的券码", error.getText().toString());

        // Eight characters pass the device check, so this time the request reaches the stub, which
        // knows no such ticket.
        code.setText("12345678");
        Ui.click(page, R.id.actionButton);
        // The server reply arrives asynchronously, so the test waits for the text to move off the
        // local message before reading it.
        Ui.waitFor(() -> !"请输入正确的券码".equals(error.getText().toString()));
        assertEquals("记录不存在", error.getText().toString());
        // A refused code must leave the user on the page.
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
