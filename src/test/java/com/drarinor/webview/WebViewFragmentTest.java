/*
 * Drives WebViewFragment inside a bare FragmentActivity under Robolectric, with an H5TestPage that
 * gives the address the fragment loads and lets the test call the app as the page would. The
 * single test runs one fixed sequence: the given URL is loaded, the title layout is hidden, a
 * title command is refused with a status-1 reply, a close command leaves the activity running, and
 * reloadUrl switches to a new URL. The main looper is idled after each step so work posted by the
 * fragment runs before the next assertion. Each test gets its own page from setUp, which tearDown
 * closes.
 */
package com.drarinor.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.drarinor.webview.common.CxWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The H5 page embedded as a tab (channel and statistics tabs). */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {
    private H5TestPage page;

    @Before
    public void setUp() throws Exception {
        page = new H5TestPage("渠道管理");
    }

    @After
    public void tearDown() {
        page.close();
    }

    @Test
    public void tabPage_loadsWithTheBridgeKeepsItsToolbarAndStaysOnClose() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        FrameLayout container = new FrameLayout(activity);
        // The transaction adds the fragment by container id, and a FrameLayout made in code has no
        // id of its own, so one is generated.
        container.setId(View.generateViewId());
        activity.setContentView(container);
        String url = page.url("/channel.html");
        WebViewFragment fragment = WebViewFragment.newInstance(url, new CxWebView.PageConfig(), true);
        // commitNow runs the transaction at once, so fragment.getView() is already non-null on the
        // following lines; a plain commit would still be pending.
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment, "web").commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = fragment.getView().findViewById(R.id.wv);
        // The shadow WebView only records the last loadUrl call, so this checks which URL was
        // requested, not whether a page arrived.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        H5TestPage.load(webView);
        // With true passed as the third newInstance argument, the fragment's own title layout is
        // expected to be GONE.
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.layout_title).getVisibility());

        // The command should be refused inside a fragment: status 1 plus the forbidden-request
        // message, checked against the same string resource rather than a literal.
        H5TestPage.bridge(webView).callAppFromH5("customizeTitleText", "{\"commandId\":\"t1\",\"data\":{\"titleText\":\"x\"}}", "cb");
        shadowOf(Looper.getMainLooper()).idle();
        H5TestPage.Reply reply = H5TestPage.reply(webView);
        assertEquals(1, reply.status());
        assertEquals(activity.getString(R.string.js_sdk_forbidden_request_in_fragment), reply.json.get("message"));

        H5TestPage.bridge(webView).callAppFromH5("close", "{\"commandId\":\"t2\"}", "cb");
        shadowOf(Looper.getMainLooper()).idle();
        // A close command from the page must not finish the host activity.
        assertFalse(activity.isFinishing());

        String next = page.url("/channel.html?open=1");
        fragment.reloadUrl(next);
        shadowOf(Looper.getMainLooper()).idle();
        // The new query string makes the second URL differ from the first, so this only passes if
        // reloadUrl actually loaded it.
        assertEquals(next, shadowOf(webView).getLastLoadedUrl());
    }
}
