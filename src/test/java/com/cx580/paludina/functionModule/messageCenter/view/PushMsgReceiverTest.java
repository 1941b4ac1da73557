/*
 * Feeds push events into the app while signed in against TestBackend. A successful register result
 * handed straight to MiMessageReceiver must bind its regId on the server. A broadcast with msgType
 * 14 must pass through MiddleLoadingActivity to a page built from the imViolationUrl setting and
 * the shareId.
 */
package com.cx580.paludina.functionModule.messageCenter.view;

import android.app.Application;
import android.content.Intent;

import com.cx580.paludina.functionModule.UiWait;
import com.cx580.paludina.functionModule.appSetting.AppSettingKeys;
import com.cx580.paludina.functionModule.appSetting.AppSettingLoader;
import com.cx580.paludina.testing.TestBackend;
import com.melvirex.receiver.mi.MiMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushMsgReceiverTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        TestBackend.login();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aPushRegistrationIsBoundOnTheServer() throws Exception {
        // A register result with code 0 and the registration id as its only argument.
        MiPushCommandMessage register = new MiPushCommandMessage();
        register.setCommand("register");
        register.setResultCode(0);
        register.setCommandArguments(Collections.singletonList("reg-123"));
        new MiMessageReceiver().onReceiveRegisterResult(app, register);
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                return TestBackend.server().lastParams("service.app.bindXiaoMiPushParams") != null;
            }
        });

        // The bound regId must equal the first command argument exactly.
        assertEquals("reg-123", TestBackend.server().lastParams("service.app.bindXiaoMiPushParams").get("regId").getAsString());
    }

    @Test
    public void aViolationPushOpensTheViolationPageForTheShare() throws Exception {
        // Settings are loaded first because the expected page starts with the imViolationUrl
        // setting.
        AppSettingLoader.startLoading();
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                return !AppSettingLoader.loading;
            }
        });
        // Sent to the app's own package with a share id; idling the main looper then delivers it.
        Intent push = new Intent("com.cx580.paludina.push.msg_receiver").setPackage(app.getPackageName())
                .putExtra("msgType", "14").putExtra("shareId", "sh1");
        app.sendBroadcast(push);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The first start is the loading screen, not the page itself.
        Intent trampoline = shadowOf(app).getNextStartedActivity();
        assertEquals(MiddleLoadingActivity.class.getName(), trampoline.getComponent().getClassName());
        MiddleLoadingActivity screen = Robolectric.buildActivity(MiddleLoadingActivity.class, trampoline).setup().get();
        // Building the loading screen starts the page at once. The page's extras must hold the
        // setting value followed by the share id and an openId parameter, and the loading screen
        // must be finishing.
        String page = UiWait.extras(shadowOf(screen).getNextStartedActivity());
        assertTrue(page, page.contains(AppSettingKeys.getSettingValue("imViolationUrl") + "sh1&openId="));
        assertTrue(screen.isFinishing());
    }
}
