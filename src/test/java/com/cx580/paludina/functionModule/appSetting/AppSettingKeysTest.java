/*
 * Tests that asking for a setting the local cache lacks returns an empty string at once and starts
 * a load from the server. A listener registered on AppSettingLoader before the lookup receives the
 * loaded list. The test runs the main looper until the list arrives, then checks its size against
 * the backend's setting rows, the cached value and the command sent.
 */
package com.cx580.paludina.functionModule.appSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cx580.paludina.testing.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AppSettingKeysTest {

    @Test
    public void aMissingSettingLoadsTheServerSettingsIntoTheCache() throws InterruptedException {
        TestBackend.start();
        final AtomicReference<List<AppBaseSetting>> loaded = new AtomicReference<>();
        AppSettingLoader.addListener(new AppSettingLoader.SettingListener() {
            @Override
            public void onSettingsLoaded(List<AppBaseSetting> settings) {
                loaded.set(settings);
            }
        });

        // The cache has nothing yet, so the first lookup returns empty while the load goes on
        // elsewhere.
        assertEquals("", AppSettingKeys.getSettingValue(AppSettingKeys.receptionHistoryUrl));
        // Up to 200 rounds of 50 ms, about 10 s; the sleep gives the loading thread time, and idle
        // delivers what it posted to the main looper.
        for (int i = 0; i < 200 && loaded.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(TestBackend.server().rows("setting").size(), loaded.get().size());
        assertTrue(AppSettingKeys.getSettingValue(AppSettingKeys.receptionHistoryUrl).contains("/h5/receptionHistory"));
        assertEquals("service.app.getSettings", TestBackend.server().requests()
                .get(TestBackend.server().requests().size() - 1).get("command").getAsString());
    }
}
