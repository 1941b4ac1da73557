/*
 * Taps share on the settings screen of a device that knows only a browser, and checks that the app
 * falls back to viewing ShareHelper.SHARE_URL with a VIEW intent.
 */
package com.cx580.paludina.functionModule.launch.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.cx580.paludina.R;
import com.cx580.paludina.common.support.ShareHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sharing the app from the settings screen, with no share client on the device. */
@RunWith(RobolectricTestRunner.class)
public class SettingShareTest {

    @Test
    public void aFailedShareOpensTheSharedLinkInTheBrowser() throws Exception {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The device has a browser.
        ResolveInfo browserApp = new ResolveInfo();
        browserApp.activityInfo = new ActivityInfo();
        browserApp.activityInfo.packageName = "browser";
        browserApp.activityInfo.name = "Browser";
        // The resolve info is tied to exactly this VIEW intent for SHARE_URL, so only that link
        // resolves to the browser entry.
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(ShareHelper.SHARE_URL)), browserApp);
        Thread.sleep(650); // taps closer than 600 ms apart are dropped
        settings.findViewById(R.id.cv_share).performClick();

        // The first queued start must be the browser view, with SHARE_URL as its data.
        Intent browser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(ShareHelper.SHARE_URL, browser.getDataString());
    }
}
