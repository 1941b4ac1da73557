/*
 * Checks the chat background jobs against the test backend. The conversation loader fills
 * ChatCache, and ImRemindTask sends service.im.startChat only for customer accounts that are not
 * already in that cached list. loadChatList runs first in each test, so the reminder queue can see
 * which chats are listed. startChatsWith then counts the startChat requests the server recorded
 * for a given account.
 */
package com.cx580.paludina.functionModule.easeChat.model;

import com.cx580.paludina.functionModule.UiWait;
import com.cx580.paludina.testing.TestBackend;
import com.drarinor.applib.callback.LoadCallback;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatBackgroundJobsTest {

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.login();
    }

    private static int startChatsWith(String customerImAccount) {
        int n = 0;
        // Counts each recorded startChat request whose JSON text contains the account anywhere.
        for (JsonObject r : TestBackend.server().requests()) {
            if ("service.im.startChat".equals(r.get("command").getAsString())
                    && r.toString().contains(customerImAccount)) {
                n++;
            }
        }
        return n;
    }

    /** Waits for the load to end too: loading is static, and a load left running would make the next test's load a no-op. */
    private static void loadChatList() throws Exception {
        ConversationListLoader.loadConversationsSilently();
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                // Both conditions are needed: a filled cache alone could still have a load
                // running.
                return !ConversationListLoader.loading && !ChatCache.getConversations().isEmpty();
            }
        });
    }

    @Test
    public void conversationLoaderCachesTheChatListWithTheUsersImAccount() throws Exception {
        loadChatList();
        List<Conversation> cached = ChatCache.getConversations();
        assertEquals("im_cu1", cached.get(0).customerImAccount);
        assertEquals("im_u1", cached.get(0).imAccount);
    }

    @Test
    public void reminderQueueStartsEachNewChatOnceAndSkipsListedOnes() throws Exception {
        loadChatList();
        final Object[] answer = new Object[1];
        // im_cu1 is in the loaded list, so the assertions expect no startChat for it.
        ImRemindTask.enqueue("im_u1", "im_cu1");
        ImRemindTask.enqueueWithCallback("im_u1", "im_new", new LoadCallback() {
            @Override
            public void onSuccess(Object data) {
                answer[0] = data;
            }
        });
        // im_new is queued a second time; the assertions below expect exactly one startChat for
        // it.
        ImRemindTask.enqueue("im_u1", "im_new");
        // Waits only for the callback of the first im_new job.
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                return answer[0] != null;
            }
        });

        // The callback of a job that started a chat is expected to receive Boolean.TRUE.
        assertEquals(Boolean.TRUE, answer[0]);
        assertEquals(1, startChatsWith("im_new"));
        assertEquals(0, startChatsWith("im_cu1"));
    }
}
