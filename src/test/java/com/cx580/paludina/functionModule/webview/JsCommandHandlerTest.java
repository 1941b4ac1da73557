/*
 * Exercises the app's own bridge commands (getSymbol, refreshOrderListTab, uploadPicture,
 * scanHeXiao, login) by opening a page in CommonCxWebViewActivity. Each test calls the bridge as
 * the page would and reads the reply delivered to the named page callback. Pages open through
 * BaseWebViewManager from a plain host activity, and the intent it starts is then built into the
 * real web-view activity. Checks reach past the reply into the test backend (stored pictures, the
 * login token) and into the next activity started, such as the scanner or the login screen.
 */
package com.cx580.paludina.functionModule.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.cx580.paludina.R;
import com.cx580.paludina.functionModule.UiWait;
import com.cx580.paludina.functionModule.userCenter.view.LoginActivity;
import com.cx580.paludina.testing.TestBackend;
import com.drarinor.image.twodimension.zxing.ScanActivity;
import com.drarinor.webview.CommonCxWebViewActivity;
import com.drarinor.webview.H5TestPage;
import com.drarinor.webview.common.BaseWebViewManager;
import com.drarinor.webview.common.JsApiBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own commands a page sends through the bridge (JsCommandHandler, installed by MainApplication). */
@RunWith(RobolectricTestRunner.class)
public class JsCommandHandlerTest {
    private H5TestPage page;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        TestBackend.login();
        page = new H5TestPage("车服商家");
        // A bare Activity serves only as the launcher, so openPage can read the intent it started.
        host = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        page.close();
    }

    /**
     * Under Robolectric, starting an activity from the host only records the intent. Building that
     * intent into an activity and idling the looper gives a loaded page to send commands to.
     */
    private CommonCxWebViewActivity openPage(String path) {
        BaseWebViewManager.openPage(host, page.url(path));
        CommonCxWebViewActivity activity = Robolectric.buildActivity(CommonCxWebViewActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void getSymbolAndRefreshOrderListTab_replyToThePage() throws Exception {
        CommonCxWebViewActivity activity = openPage("/order.html");
        WebView webView = activity.findViewById(R.id.wv);
        JsApiBridge bridge = H5TestPage.bridge(webView);

        // The request sends an empty version and token, yet the reply must carry the app's version
        // and the last login's token, so these values come from the app and not from the request.
        bridge.callAppFromH5("getSymbol", "{\"commandId\":\"s1\",\"data\":{\"version\":\"\",\"token\":\"\"}}", "onSymbol");
        H5TestPage.Reply reply = H5TestPage.awaitReply(webView, "onSymbol");
        assertEquals(0, reply.status());
        assertEquals("s1", reply.json.get("commandId"));
        assertEquals("1.0.0", reply.data().get("version"));
        assertEquals(TestBackend.token(), reply.data().get("token"));

        // With empty data the command is rejected with status 1 and the SDK's parameter-error
        // string. Adding orderStatus makes the same command succeed with status 0.
        bridge.callAppFromH5("refreshOrderListTab", "{\"commandId\":\"r1\",\"data\":{}}", "onRefresh");
        reply = H5TestPage.awaitReply(webView, "onRefresh");
        assertEquals(1, reply.status());
        assertEquals(activity.getString(R.string.js_sdk_param_error), reply.json.get("message"));
        // A new callback name lets awaitReply wait for this reply alone.
        bridge.callAppFromH5("refreshOrderListTab", "{\"commandId\":\"r2\",\"data\":{\"orderStatus\":\"2\"}}", "onRefresh2");
        assertEquals(0, H5TestPage.awaitReply(webView, "onRefresh2").status());
    }

    @Test
    public void uploadPicture_storesThePictureAndGivesThePageItsUrl() throws Exception {
        CommonCxWebViewActivity activity = openPage("/upload.html");
        WebView webView = activity.findViewById(R.id.wv);
        // The assertion below expects the backend to hold exactly the bytes 1 through 5 under the
        // url returned to the page.
        H5TestPage.bridge(webView).callAppFromH5("uploadPicture",
                "{\"commandId\":\"u1\",\"data\":{\"dataBase64\":\"AQIDBAU=\"}}", "onUpload");

        H5TestPage.Reply reply = H5TestPage.awaitReply(webView, "onUpload");
        assertEquals(0, reply.status());
        String url = (String) reply.data().get("url");
        // Fetching the stored bytes by url shows the picture reached the upload server, not just
        // that some url came back.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, TestBackend.server().picture(url));
    }

    @Test
    public void scanHeXiao_scannedPageCodeOpensThatPage() throws Exception {
        // Registers a camera with H5TestPage before the scanner activity is set up.
        H5TestPage.addBackCamera();
        CommonCxWebViewActivity activity = openPage("/verify.html");
        WebView webView = activity.findViewById(R.id.wv);
        H5TestPage.bridge(webView).callAppFromH5("scanHeXiao", "{\"commandId\":\"h1\",\"data\":{}}", "onScan");

        // No looper idle is needed: the test expects the scan command to have started ScanActivity
        // already.
        Intent started = shadowOf(activity).getNextStartedActivity();
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, started).setup().get();
        String code = page.url("/order-detail.html?orderId=o1");
        // Feeds the scanner a preview frame that encodes a page URL. The web-view activity is then
        // expected to open a new CommonCxWebViewActivity on exactly that URL.
        scanner.onPreviewFrame(H5TestPage.qrFrame(code), null);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonCxWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(code, opened.getStringExtra("url"));
    }

    @Test
    public void login_opensTheLoginScreenAndAnswersThePageOnceLoggedIn() throws Exception {
        CommonCxWebViewActivity activity = openPage("/member-only.html");
        WebView webView = activity.findViewById(R.id.wv);
        H5TestPage.bridge(webView).callAppFromH5("login", "{\"commandId\":\"l1\",\"data\":{}}", "onLogin");
        shadowOf(Looper.getMainLooper()).idle();

        // The login screen is looked up on the application's shadow, not the web-view activity's,
        // because that is where the test expects it to be started.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(TestBackend.ACCOUNT);
        ((EditText) login.findViewById(R.id.et_password)).setText(TestBackend.PASSWORD);
        UiWait.pauseBeforeClick();
        login.findViewById(R.id.ab_login).performClick();

        // The reply for l1 is awaited only after the login click, so it must answer the original
        // command once login completes.
        H5TestPage.Reply reply = H5TestPage.awaitReply(webView, "onLogin");
        assertEquals("l1", reply.json.get("commandId"));
        assertEquals(0, reply.status());
    }
}
