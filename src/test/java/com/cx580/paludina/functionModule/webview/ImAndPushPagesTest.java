/*
 * Drives two web-view screens under Robolectric against the test backend. One test sends an openIM
 * bridge command from the page, then checks the reply the page receives and the parameters the
 * backend saw. The other opens a push page and checks that a close command starts the screen named
 * in the intent and finishes the push screen. Each test starts the backend and logs in, then
 * serves its page URLs from a fresh H5TestPage before building the activity.
 */
package com.cx580.paludina.functionModule.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.cx580.paludina.R;
import com.cx580.paludina.testing.TestBackend;
import com.drarinor.webview.CommonCxWebViewActivity;
import com.drarinor.webview.H5TestPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The app's IM page (its own bridge commands) and the page a push opens. */
@RunWith(RobolectricTestRunner.class)
public class ImAndPushPagesTest {
    private H5TestPage page;

    @Before
    public void setUp() throws Exception {
        // Order matters here: login() sends its requests to the server that start() has just reset
        // and pointed the app at, so the token it installs is current for this test.
        TestBackend.start();
        TestBackend.login();
        page = new H5TestPage("消息");
    }

    @After
    public void tearDown() {
        // Pairs with setUp, which builds a new H5TestPage for every test.
        page.close();
    }

    @Test
    public void imPage_openImLooksUpTheCustomerAndAnswersThePage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JsBridgeWebViewActivity.class)
                .putExtra("url", page.url("/im/violation.html"));
        JsBridgeWebViewActivity activity = Robolectric.buildActivity(JsBridgeWebViewActivity.class, intent).setup().get();
        // Runs queued main-thread work from activity setup before the WebView is looked up and the
        // bridge is used.
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = activity.findViewById(R.id.wv);

        // The command JSON carries a commandId and the IM account under data. The third argument
        // names the page callback that receives the reply, and awaitReply waits on that same name.
        H5TestPage.bridge(webView).callAppFromH5("openIM", "{\"commandId\":\"i1\",\"data\":{\"customerImAccount\":\"im_cu1\"}}", "onIm");
        H5TestPage.Reply reply = H5TestPage.awaitReply(webView, "onIm");
        assertEquals("openIM", reply.json.get("command"));
        assertEquals(0, reply.status());
        // Checks the backend side: the latest service.im.getInfoByIm request carried the same
        // account the page sent.
        assertEquals("im_cu1", TestBackend.server().lastParams("service.im.getInfoByIm").get("customerImAccount").getAsString());
    }

    @Test
    public void pushPage_onCloseGoesOnToTheNamedPages() throws Exception {
        // Class names of the screens to open once the push page closes; here there is only
        // CommonCxWebViewActivity.
        ArrayList<String> next = new ArrayList<>();
        next.add(CommonCxWebViewActivity.class.getName());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushWebViewActivity.class)
                .putExtra("url", page.url("/push/notice.html"))
                .putExtra("isPush", true)
                .putStringArrayListExtra("nextActivityName", next);
        PushWebViewActivity activity = Robolectric.buildActivity(PushWebViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = activity.findViewById(R.id.wv);
        // Confirms the push URL was loaded into the WebView before the close command is sent.
        assertEquals(page.url("/push/notice.html"), shadowOf(webView).getLastLoadedUrl());

        H5TestPage.bridge(webView).callAppFromH5("close", "{\"commandId\":\"c1\"}", "onClose");
        // Runs queued main-thread work so the close has taken effect before the started intent and
        // the finishing state are read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonCxWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
