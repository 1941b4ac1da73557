/*
 * Exercises UserSession against TestBackend. One test fills the wallet, bank card and chat caches,
 * logs out, and checks that only the account number survives. The other fetches the SMS fee info
 * and then switches SMS sending off, checking both the callback result and the status stored on
 * the server. Both calls report through the shared keep callback into the one-slot reply array, so
 * the second test clears that slot before its second request.
 */
package com.cx580.paludina.functionModule.userCenter.model;

import com.cx580.paludina.functionModule.easeChat.model.ChatCache;
import com.cx580.paludina.functionModule.easeChat.model.Conversation;
import com.cx580.paludina.testing.TestBackend;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.Result;

import com.cx580.paludina.functionModule.UiWait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    /**
     * Single-slot holder through which the anonymous callback hands its result to the test thread;
     * null means no reply has arrived yet.
     */
    private final Result[] reply = new Result[1];
    /**
     * Shared by both calls in smsFeeInfoAndSmsSwitch; onSuccess casts whatever it receives to
     * Result, so it only suits calls that deliver a Result.
     */
    private final LoadCallback keep = new LoadCallback() {
        @Override
        public void onSuccess(Object data) {
            reply[0] = (Result) data;
        }
    };

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.login();
    }


    @Test
    public void logoutClearsTheUsersCachesButKeepsTheAccountNumber() throws Exception {
        Wallet wallet = new Wallet();
        wallet.totalMoney = "9.00";
        UserSession.setWallet(wallet);
        UserSession.setBankCards(Collections.singletonList(new BankCard()));
        ChatCache.saveConversations(Collections.singletonList(new Conversation()));
        assertEquals("9.00", UserSession.getWallet().totalMoney);

        // logout returns before its work completes, so the cache checks below wait for isLoggedIn
        // to turn false.
        UserSession.logout();
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                // Set last, after every per-user cache was cleared.
                return !UserSession.isLoggedIn();
            }
        });

        assertFalse(UserSession.isLoggedIn());
        // The account number stays on the current user after logout, while the wallet comes back
        // with an empty total rather than being absent.
        assertEquals(TestBackend.ACCOUNT, UserSession.getCurrentUser().getAccountNo());
        assertEquals("", UserSession.getWallet().totalMoney);
        assertTrue(UserSession.getBankCards().isEmpty());
        assertTrue(ChatCache.getConversations().isEmpty());
    }

    @Test
    public void smsFeeInfoAndSmsSwitch() throws Exception {
        UserSession.fetchMerFee(keep);
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                return reply[0] != null;
            }
        });
        // For this command, data carries a MerFeeInfo; the expected values come from the backend's
        // merFee data.
        MerFeeInfo fee = (MerFeeInfo) reply[0].data;
        assertEquals("80", fee.messageSurplusCount);
        assertTrue(fee.isNeedMsgFunctionOpen());

        // Clearing the slot makes the next wait observe the status update's reply instead of the
        // fee reply left over from above.
        reply[0] = null;
        UserSession.updateMerSendStatus("0", keep);
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                return reply[0] != null;
            }
        });
        assertTrue(reply[0].success);
        // The effect is checked on the server side: the merFee record's status must now hold the
        // value that was passed in.
        assertEquals("0", TestBackend.server().object("merFee").getAsJsonObject("merFee").get("status").getAsString());
    }
}
