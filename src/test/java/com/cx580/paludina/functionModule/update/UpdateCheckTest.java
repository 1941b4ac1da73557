/*
 * Checks the update prompt on the settings screen. setUp writes a newer version, a non-forced flag
 * and a two-line description into the backend's versionInfo object. The test taps the check-update
 * row, dismisses the offered dialog, resets the upgrade cache time, and checks again, expecting a
 * freshly shown dialog.
 */
package com.cx580.paludina.functionModule.update;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.functionModule.UiWait;
import com.cx580.paludina.functionModule.launch.view.SettingActivity;
import com.cx580.paludina.prefs.AppPreferences;
import com.cx580.paludina.testing.TestBackend;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The update check from the settings screen, against the stand-in's version info. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.login();
        JsonObject version = TestBackend.server().object("versionInfo");
        version.addProperty("updateVersion", "2");
        version.addProperty("forceFlag", "0");
        // The doubled backslash puts a literal backslash-n pair into the JSON value, while the
        // assertion expects a real line break, so the screen must turn that pair into a newline.
        version.addProperty("description", "修复问题\\n提升速度");
    }

    private Dialog checkForUpdate(Activity settings) throws Exception {
        Thread.sleep(650); // taps closer than 600 ms apart are dropped
        // Remembering the latest dialog before the tap lets the wait tell a newly shown dialog
        // from an earlier one, including the first offer during the second check.
        final Dialog before = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.cv_check_update).performClick();
        UiWait.await(() -> ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNewerVersionIsOfferedAgainOnceTheReminderIntervalHasPassed() throws Exception {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        Dialog offer = checkForUpdate(settings);
        assertTrue(offer.isShowing());
        TextView content = offer.findViewById(R.id.tv_update_content);
        // endsWith leaves room for any text the dialog puts ahead of the description.
        assertTrue(content.getText().toString().endsWith("修复问题\n提升速度"));

        offer.findViewById(R.id.btn_cancel).performClick();
        // Idling the main looper runs any work the cancel click queued before isShowing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(offer.isShowing());

        // Three days later, in the same process, the user checks again.
        AppPreferences.setCacheTime("cache_time_upgrade", "0");
        // With the upgrade cache time zeroed, assertNotSame proves a second dialog was built
        // rather than the dismissed one being shown again.
        Dialog again = checkForUpdate(settings);
        assertNotSame(offer, again);
        assertTrue(again.isShowing());
    }
}
