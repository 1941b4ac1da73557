/*
 * Checks the wallet screen once app settings have loaded: the balance text must come to contain
 * 300, and tapping the cash button must save the bank cards and start a page whose extras carry
 * the withdrawUrl setting.
 */
package com.cx580.paludina.functionModule.userCenter.view;

import android.content.Intent;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.functionModule.appSetting.AppSettingKeys;
import com.cx580.paludina.functionModule.appSetting.AppSettingLoader;
import com.cx580.paludina.functionModule.userCenter.model.UserSession;
import com.cx580.paludina.testing.TestBackend;

import com.cx580.paludina.functionModule.UiWait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyWalletActivityTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        TestBackend.login();
        // Settings are loaded and awaited up front, because the withdraw page's address is read
        // from them at the end of the test.
        AppSettingLoader.startLoading();
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                return !AppSettingLoader.loading;
            }
        });
    }


    @Test
    public void showsTheBalanceAndOpensWithdrawWhenACardExists() throws Exception {
        final MyWalletActivity activity = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        final TextView balance = (TextView) activity.findViewById(R.id.tv_balance);
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                // contains rather than equals leaves room for any text shown around the amount.
                return balance.getText().toString().contains("300");
            }
        });
        assertTrue(balance.getText().toString(), balance.getText().toString().contains("300"));

        UiWait.pauseBeforeClick();
        activity.findViewById(R.id.btn_cash).performClick();
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                // The cards are saved in the background before the page opens on the main thread.
                return !UserSession.getBankCards().isEmpty() && shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        // The first saved card must be bc1, the card id the backend returns.
        assertEquals("bc1", UserSession.getBankCards().get(0).cardId);
        String withdrawUrl = AppSettingKeys.getSettingValue("withdrawUrl");
        Intent page = shadowOf(activity).getNextStartedActivity();
        // withdrawUrl must be non-empty because every string contains the empty string;
        // UiWait.extras gives the Intent's extras as text, used both for the check and for the
        // failure message.
        assertTrue(UiWait.extras(page), !withdrawUrl.isEmpty() && UiWait.extras(page).contains(withdrawUrl));
    }
}
