/*
 * Edits the personal info screen against TestBackend with a logged-in user. The name is changed
 * through the SimpleInputActivity that the name row starts, and the gender through the dialog the
 * gender row shows; each time the test waits until user u1's row on the server holds the new
 * value. Logout is confirmed in its dialog and must open LoginActivity.
 */
package com.cx580.paludina.functionModule.userCenter.view;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.cx580.paludina.R;
import com.cx580.paludina.common.SimpleInputActivity;
import com.cx580.paludina.functionModule.userCenter.model.UserSession;
import com.cx580.paludina.testing.TestBackend;
import com.google.gson.JsonObject;

import com.cx580.paludina.functionModule.UiWait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.login();
    }

    /**
     * Reads the user record straight from the server data, so the checks see what was sent rather
     * than what the screen shows.
     */
    private static JsonObject serverUser() {
        return TestBackend.server().row("user", "userId", "u1");
    }

    @Test
    public void nameAndGenderAreSavedWithUserUpdate() throws Exception {
        PersonalInfoActivity activity = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();

        UiWait.pauseBeforeClick();
        activity.findViewById(R.id.cv_name).performClick();
        // The input screen is built from the started Intent, the same way it would be started
        // normally.
        Intent input = shadowOf(activity).getNextStartedActivity();
        SimpleInputActivity inputScreen = Robolectric.buildActivity(SimpleInputActivity.class, input).setup().get();
        ((EditText) inputScreen.findViewById(R.id.et)).setText("李店长");
        UiWait.pauseBeforeClick();
        // The title's right-hand view submits the input; the test waits on the server row because
        // the save completes asynchronously.
        inputScreen.findViewById(R.id.tv_titleRight).performClick();
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                return "李店长".equals(serverUser().get("name").getAsString());
            }
        });
        assertEquals("李店长", serverUser().get("name").getAsString());
        // The session's current user must be updated as well, not only the server record.
        assertEquals("李店长", UserSession.getCurrentUser().getName());

        UiWait.pauseBeforeClick();
        activity.findViewById(R.id.cv_sex).performClick();
        // The dialog is read straight after the click, so this relies on the gender dialog being
        // shown synchronously by that click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_woman).performClick();
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                return "女".equals(serverUser().get("gender").getAsString());
            }
        });
        assertEquals("女", serverUser().get("gender").getAsString());
        // The name saved in the first step must survive the gender update, so that update must not
        // blank other fields.
        assertEquals("李店长", serverUser().get("name").getAsString());
    }

    @Test
    public void logoutReturnsToTheLoginScreen() throws Exception {
        // loggingOut is static and may be left set by another test; it is reset so this test's
        // logout starts from a cleared flag.
        UserSession.loggingOut = false;
        PersonalInfoActivity activity = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        UiWait.pauseBeforeClick();
        activity.findViewById(R.id.ab_loginOut).performClick();
        // bt_ok confirms the logout in the dialog that the logout button shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                return !UserSession.isLoggedIn();
            }
        });

        // The login screen is started through the application rather than this activity, so its
        // Intent is read from the application's shadow.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
        assertFalse(UserSession.isLoggedIn());
    }
}
