package com.hyphenate.easeui.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EaseUserUtilsTest {
    /**
     * Stays null until a callback runs; JUnit makes a new instance per test, so each test starts
     * with null.
     */
    private String result;

    @Test
    public void loginStoresTheAccountForTheSdkUserAndLogoutClearsIt() throws Exception {
        EaseUserUtils.login("alice", "pw", callback());
        awaitResult();
        assertEquals("success", result);
        assertEquals("alice", EaseUserUtils.getEaseName());
        assertEquals("pw", EaseUserUtils.getEasePassword());

        EaseUserUtils.logout();
        assertEquals("", EaseUserUtils.getEaseName());
    }

    @Test
    public void loginWithoutPasswordFailsAtOnce() {
        EaseUserUtils.login("alice", "", callback());
        // No waiting here: the failure must be reported synchronously, and "fail:" means the
        // message was empty.
        assertEquals("fail:", result);
    }

    private EaseUserUtils.LoginStatusCallback callback() {
        return new EaseUserUtils.LoginStatusCallback() {
            @Override
            public void success() {
                result = "success";
            }

            @Override
            public void fail(String msg) {
                result = "fail:" + msg;
            }
        };
    }

    /**
     * Polls at most 500 times at 20 ms, about 10 seconds, idling the main looper each round so
     * posted callbacks can run. It stops as soon as result is set and never fails on its own; a
     * timeout shows up in the next assertion.
     */
    private void awaitResult() throws InterruptedException {
        for (int i = 0; i < 500 && result == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
