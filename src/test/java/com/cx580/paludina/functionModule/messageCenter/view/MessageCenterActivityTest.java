/*
 * Opens the message center on a chosen tab while signed in against TestBackend, and checks both
 * tabs. Service messages are marked read on the server when their tab is shown again, and a
 * conversation row opens the chat with one menu entry. The activity is built from the intent
 * MessageCenterActivity.start queues, so its tab extra takes effect. Tabs are switched through the
 * TabFragment stored under MessageCenterActivity.TAG.
 */
package com.cx580.paludina.functionModule.messageCenter.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cx580.paludina.R;
import com.cx580.paludina.functionModule.UiWait;
import com.cx580.paludina.testing.TestBackend;
import com.drarinor.applib.functionModule.tab.TabFragment;
import com.hyphenate.chatuidemo.helper.ChatUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {

    private MessageCenterActivity activity;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        TestBackend.login();
        // lastChat is static, so it is cleared before each test to keep an earlier chat from
        // satisfying the wait.
        ChatUtil.lastChat = null;
    }

    private void open(String tab) {
        // A plain activity serves only as the caller whose queued intent is replayed.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MessageCenterActivity.start(from, tab);
        Intent intent = shadowOf(from).getNextStartedActivity();
        activity = Robolectric.buildActivity(MessageCenterActivity.class, intent).setup().get();
    }

    /**
     * Returns null when no shown TextView has exactly this text.
     */
    private View shown(String text) {
        return UiWait.findText(activity.getWindow().getDecorView(), text);
    }

    private void selectTab(String title) {
        ((TabFragment) activity.getSupportFragmentManager().findFragmentByTag(MessageCenterActivity.TAG)).selectTab(title);
    }

    @Test
    public void serviceMessagesShowAndAreMarkedReadWhenTheTabIsShownAgain() throws Exception {
        open(MessageCenterActivity.TAB_SERVICE_MESSAGE);
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                return shown("系统通知") != null;
            }
        });

        selectTab(MessageCenterActivity.TAB_USER_MESSAGE);
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                return shown("张三") != null;
            }
        });
        // Returning to the service tab is what triggers the read update; the wait ends once the
        // backend has logged that command.
        selectTab(MessageCenterActivity.TAB_SERVICE_MESSAGE);
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                return TestBackend.server().lastParams("service.update.messageInfo") != null;
            }
        });
        assertNotNull(TestBackend.server().lastParams("service.update.messageInfo"));
        // The row is the text's direct parent, and its badge must be gone after the update.
        View row = (View) shown("系统通知").getParent();
        assertEquals(View.GONE, row.findViewById(R.id.badge).getVisibility());
    }

    @Test
    public void aConversationRowOpensTheChatWithItsMenu() throws Exception {
        open(MessageCenterActivity.TAB_USER_MESSAGE);
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                return shown("张三") != null;
            }
        });
        View item = shown("张三");
        // Climbs to the row's layout_whole container, the view that handles the click.
        while (item.getId() != R.id.layout_whole) {
            item = (View) item.getParent();
        }
        UiWait.pauseBeforeClick();
        item.performClick();
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                return ChatUtil.lastChat != null;
            }
        });
        assertNotNull(ChatUtil.lastChat);
        // The opened chat must carry exactly one menu entry.
        assertEquals(1, ChatUtil.lastChatMenus.size());
    }
}
