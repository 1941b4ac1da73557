/*
 * Feeds Xiaomi push SDK messages straight into MiMessageReceiver and checks what it rebroadcasts,
 * using Robolectric's record of broadcasts sent from the application. lastBroadcast takes the
 * newest intent, requires the receiver action and the app's own package, and returns its
 * serialized "message" extra. A register result must arrive as command 1 carrying the registration
 * id from the command arguments. A clicked notification must arrive as command 10 when it was
 * shown, while an unshown one must still be broadcast, but with no message extra.
 */
package com.melvirex.receiver.mi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MiMessageReceiverTest {
    /**
     * Must equal the action the receiver broadcasts with, or lastBroadcast fails.
     */
    private static final String ACTION = "com.cx580.paludina.push.msg_receiver";
    private Application app;

    @Before
    public void setUp() {
        // MainApplication starts push with the app's receiver action
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void registerResultReachesTheAppReceiverWithTheRegId() {
        MiPushCommandMessage message = new MiPushCommandMessage();
        message.setCommand("register");
        message.setResultCode(0);
        message.setCommandArguments(Arrays.asList("reg-1"));
        new MiMessageReceiver().onReceiveRegisterResult(app, message);
        // Runs anything the receiver posted to the main looper before the broadcast record is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        MiMessage sent = lastBroadcast();
        assertEquals(1, sent.getCommd());
        assertEquals("reg-1", sent.getRegId());
    }

    @Test
    public void clickedNotificationIsSentAsCommandTenOnlyWhenShown() {
        MiPushMessage message = new MiPushMessage();
        message.setContent("hello");
        message.setNotified(true);
        new MiMessageReceiver().onNotificationMessageClicked(app, message);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, lastBroadcast().getCommd());

        // The same message is reused with only the notified flag changed, so any difference in the
        // broadcast comes from that flag.
        message.setNotified(false);
        new MiMessageReceiver().onNotificationMessageClicked(app, message);
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> intents = shadowOf(app).getBroadcastIntents();
        // The previous broadcast carried a message, so a null here means the receiver sent a new
        // broadcast with no extra; if nothing were sent, the earlier intent would be found and the
        // check would fail.
        assertEquals(null, intents.get(intents.size() - 1).getSerializableExtra("message"));
    }

    /**
     * Throws IndexOutOfBoundsException when nothing has been broadcast yet, because the index
     * becomes -1.
     */
    private MiMessage lastBroadcast() {
        List<Intent> intents = shadowOf(app).getBroadcastIntents();
        Intent intent = intents.get(intents.size() - 1);
        assertEquals(ACTION, intent.getAction());
        assertEquals(app.getPackageName(), intent.getPackage());
        return (MiMessage) intent.getSerializableExtra("message");
    }
}
