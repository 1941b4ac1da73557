/*
 * Checks where AppPreferences stores values. A plain value lands in the cx580_merchant
 * shared-preferences file and reads back the same through AppPreferences, PreferenceStore and
 * SharedPreferences. Cache times and user settings keep to separate stores, and the cache-time
 * store can be cleared on its own.
 */
package com.cx580.paludina.prefs;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.drarinor.applib.manager.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Test
    public void valuesPutThroughAppPreferencesAreReadBackFromTheMerchantFile() {
        // The Object casts select the putValue and getValue overloads that take an Object.
        AppPreferences.putValue("cxyCustomerOpenIdForIm", (Object) "openid-1");

        assertEquals("openid-1", AppPreferences.getValue("cxyCustomerOpenIdForIm", (Object) ""));
        // the shared store (PreferenceStore.get, as the chat helpers call it) reads the same file
        assertEquals("openid-1", PreferenceStore.get("cxyCustomerOpenIdForIm", ""));
        assertEquals("openid-1", RuntimeEnvironment.getApplication()
                .getSharedPreferences("cx580_merchant", Context.MODE_PRIVATE)
                .getString("cxyCustomerOpenIdForIm", null));
    }

    @Test
    public void cacheTimesAndUserSettingsKeepToTheirOwnFiles() {
        AppPreferences.setCacheTime(AppPreferences.carListCacheTime, "1700000000000");
        AppPreferences.setUserSetting(AppPreferences.messageImUnread, "3");

        assertEquals("1700000000000", AppPreferences.getCacheTime(AppPreferences.carListCacheTime));
        assertEquals("3", AppPreferences.getUserSetting(AppPreferences.messageImUnread));
        // The same key read as an app setting gives the empty default, so user settings and app
        // settings are separate stores.
        assertEquals("", AppPreferences.getAppSetting(AppPreferences.messageImUnread));
        // After clearCacheTimes the cache-time key reads back as the empty default.
        AppPreferences.clearCacheTimes();
        assertEquals("", AppPreferences.getCacheTime(AppPreferences.carListCacheTime));
    }
}
