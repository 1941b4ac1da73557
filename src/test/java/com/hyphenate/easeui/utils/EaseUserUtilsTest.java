package com.hyphenate.easeui.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.drarinor.applib.global.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until common.MainApplication compiles
public class EaseUserUtilsTest {
    private String result;

    @Before
    public void setUp() {
        final Application app = RuntimeEnvironment.getApplication();
        AppConfig.init(new AppConfig.ConfigProvider() {
            @Override
            public Application getApplication() {
                return app;
            }

            @Override
            public boolean isEnabled() {
                return true;
            }
        });
    }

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

    private void awaitResult() throws InterruptedException {
        for (int i = 0; i < 100 && result == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
