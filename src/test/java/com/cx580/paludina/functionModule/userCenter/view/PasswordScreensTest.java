/*
 * Tests the password screens against TestBackend. The forgot-password path starts from
 * LoginActivity with the account typed, follows the started Intent into ResetPasswordActivity,
 * requests a code, and types the code the backend recorded plus a new password. It then expects
 * the stored password to change and the session to be logged in. The change path first sends a
 * wrong old password and expects an error toast with nothing stored, then retries with the right
 * one. storedPassword reads user u1's row straight from the server data.
 */
package com.cx580.paludina.functionModule.userCenter.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.cx580.paludina.R;
import com.cx580.paludina.functionModule.userCenter.model.UserSession;
import com.cx580.paludina.testing.TestBackend;

import com.cx580.paludina.functionModule.UiWait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PasswordScreensTest {

    @Before
    public void setUp() {
        TestBackend.start();
    }

    /**
     * Focuses the field before setting its text, as a user's typing would.
     */
    private static void type(Activity activity, int id, String text) {
        EditText input = (EditText) activity.findViewById(id);
        input.requestFocus();
        input.setText(text);
    }

    private static String storedPassword() {
        return TestBackend.server().row("user", "userId", "u1").get("accountPassword").getAsString();
    }

    @Test
    public void forgotPasswordSendsTheCodeResetsAndLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_account, TestBackend.ACCOUNT);
        UiWait.pauseBeforeClick();
        login.findViewById(R.id.tv_forgetPsw).performClick();
        // The started Intent is reused to build the reset screen, so the account it carries fills
        // et_phone, as checked below.
        Intent intent = shadowOf(login).getNextStartedActivity();
        final ResetPasswordActivity activity = Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
        assertEquals(TestBackend.ACCOUNT, ((EditText) activity.findViewById(R.id.et_phone)).getText().toString());

        UiWait.pauseBeforeClick();
        activity.findViewById(R.id.btn_code).performClick();
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                return TestBackend.server().lastParams("service.app.getVerifyCode") != null;
            }
        });
        assertEquals(TestBackend.ACCOUNT, TestBackend.server().lastParams("service.app.getVerifyCode").get("phoneNumber").getAsString());

        // The typed code is the one the backend recorded in its meta data for the code request, so
        // the reset passes the server's code check.
        type(activity, R.id.et_code, TestBackend.server().meta("verifyCode"));
        type(activity, R.id.et_newPassword, "abcdef");
        type(activity, R.id.et_againPassword, "abcdef");
        UiWait.pauseBeforeClick();
        activity.findViewById(R.id.ab_confirm).performClick();
        // The screen finishing follows a completed reset; the stored password and the session are
        // checked after it.
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });

        assertEquals("abcdef", storedPassword());
        assertTrue(UserSession.isLoggedIn());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changePasswordStoresTheNewOneAndRefusesAWrongOldOne() throws Exception {
        // Unlike the reset test, this one needs a logged-in user before the screen is built.
        TestBackend.login();
        final ModifyPasswordActivity activity = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        type(activity, R.id.et_oldPassword, "999999");
        type(activity, R.id.et_newPassword, "abcdef");
        type(activity, R.id.et_newPassword2, "abcdef");
        UiWait.pauseBeforeClick();
        activity.findViewById(R.id.ab_ok).performClick();
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                return "原密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
        });
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The refused attempt must leave the stored password unchanged.
        assertEquals(TestBackend.PASSWORD, storedPassword());

        // Only the old password is retyped; both new-password fields keep their earlier values.
        type(activity, R.id.et_oldPassword, TestBackend.PASSWORD);
        UiWait.pauseBeforeClick();
        activity.findViewById(R.id.ab_ok).performClick();
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals("abcdef", storedPassword());
    }
}
