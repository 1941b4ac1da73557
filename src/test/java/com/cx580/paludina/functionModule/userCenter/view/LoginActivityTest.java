/*
 * Covers the login screen and session expiry. typeAndLogin builds LoginActivity, types an account
 * and password, and taps login. The tests then wait for the screen to finish or for the server's
 * error toast, or, when the account fails local validation, confirm that no login request reached
 * the backend. A LoginWatcher registered on the default EventBus records the FlagPair carried by
 * LOGIN events. The last test logs in, expires the token, and fires two fee requests, expecting
 * exactly one login screen to open.
 */
package com.cx580.paludina.functionModule.userCenter.view;

import android.content.Intent;
import android.widget.EditText;

import com.cx580.paludina.R;
import com.cx580.paludina.functionModule.notifyCenter.EventAction;
import com.cx580.paludina.functionModule.notifyCenter.EventMessage;
import com.cx580.paludina.functionModule.permission.PermissionManager;
import com.cx580.paludina.functionModule.store.model.StoreCache;
import com.cx580.paludina.functionModule.userCenter.model.FlagPair;
import com.cx580.paludina.functionModule.userCenter.model.UserSession;
import com.cx580.paludina.testing.TestBackend;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import com.cx580.paludina.functionModule.UiWait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Only events whose action is LOGIN overwrite flag, so flag stays null if no login event is
     * posted.
     */
    public static class LoginWatcher {
        public FlagPair flag;

        @Subscribe
        public void onEvent(EventMessage event) {
            if (event.action == EventAction.LOGIN) {
                flag = (FlagPair) event.data;
            }
        }
    }

    private final LoginWatcher watcher = new LoginWatcher();

    @Before
    public void setUp() {
        TestBackend.start();
        // Each test starts as a guest with loggingOut cleared, since both are static session state
        // that an earlier test may have left behind.
        UserSession.switchToGuest(true);
        UserSession.loggingOut = false;
        EventBus.getDefault().register(watcher);
    }

    /**
     * The default bus is shared across tests; unregistering keeps a finished test's watcher from
     * receiving the next test's events.
     */
    @After
    public void tearDown() {
        EventBus.getDefault().unregister(watcher);
    }



    private LoginActivity typeAndLogin(String account, String password) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText accountInput = (EditText) activity.findViewById(R.id.et_account);
        accountInput.requestFocus();
        accountInput.setText(account);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        UiWait.pauseBeforeClick();
        activity.findViewById(R.id.ab_login).performClick();
        return activity;
    }

    @Test
    public void loginSavesSessionStoreAndPermissionsThenCloses() throws Exception {
        final LoginActivity activity = typeAndLogin(TestBackend.ACCOUNT, TestBackend.PASSWORD);
        // The wait is on the screen finishing; the session, store and permission assertions below
        // rely on all of those having been saved by then.
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });

        assertTrue(activity.isFinishing());
        assertTrue(UserSession.isLoggedIn());
        assertEquals("u1", UserSession.getCurrentUser().getUserId());
        assertEquals("m1", UserSession.getCurrentUser().getMerId());
        assertEquals(TestBackend.ACCOUNT, UserSession.getCurrentUser().getAccountNo());
        assertEquals("s1", StoreCache.getStore().shopId);
        assertTrue(PermissionManager.hasPermission("shopManage"));
        // A normal login must post a LOGIN event whose FlagPair has flagOne set.
        assertTrue(watcher.flag.flagOne);
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndStays() throws Exception {
        final LoginActivity activity = typeAndLogin(TestBackend.ACCOUNT, "654321");
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                // Waiting on both the recorded login request and the toast text avoids matching a
                // toast from before the request; String.valueOf turns a missing toast into "null"
                // instead of a null that equals cannot match.
                return TestBackend.server().lastParams("service.app.login") != null
                        && "账号或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
        });

        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void malformedAccountIsRefusedWithoutARequest() throws Exception {
        LoginActivity activity = typeAndLogin("12345", TestBackend.PASSWORD);
        // No polling is needed: the malformed account is refused before any request is made, so
        // one idle of the main looper is enough for the toast.
        shadowOf(getMainLooper()).idle();

        JsonObject sent = TestBackend.server().lastParams("service.app.login");
        // A null lastParams for the login command shows that validation stopped before anything
        // was sent.
        assertNull(sent);
        assertEquals(activity.getString(R.string.phone_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anExpiredTokenOpensTheLoginScreenOnce() throws Exception {
        TestBackend.login();
        // loggingOut is reset after login so the expired-token handling starts from a cleared
        // flag.
        UserSession.loggingOut = false;
        TestBackend.expireToken();
        // Two requests are made with the expired token; both must reach the server, yet only one
        // login screen may open.
        UserSession.fetchMerFee(null);
        UserSession.fetchMerFee(null);
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                // Counts the recorded fee requests by command name; the wait ends once both were
                // sent and the session has been dropped.
                int asked = 0;
                for (JsonObject r : TestBackend.server().requests()) {
                    if ("tianluo.message.getMerFee".equals(r.get("command").getAsString())) asked++;
                }
                return asked == 2 && !UserSession.isLoggedIn();
            }
        });

        // The pause and idle give any late second start of the login screen time to be queued, so
        // the null check below can catch a duplicate.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        Intent opened = app.getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
        assertNull(app.getNextStartedActivity());
        assertFalse(UserSession.isLoggedIn());
    }
}
