/*
 * Opens H5 pages through BaseWebViewManager.openPage and checks the web activities and their JS
 * bridge. H5TestPage serves each page on loopback and plays the page's side. openPage records an
 * intent on host, and startNext builds the activity from it and runs pending main-looper work.
 * Tests then call bridge commands with callAppFromH5(command, json, callbackName) and read the
 * app's answer back from the last loaded javascript: URL. Cases cover alert and confirm dialogs,
 * title from the loaded page, toolbar commands and bad parameters, back-key negotiation, new
 * windows, the IM page type, the picture picker and QR scanning.
 */
package com.drarinor.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.drarinor.image.GetPicActivity;
import com.drarinor.image.ResourceIds;
import com.drarinor.image.twodimension.zxing.ScanActivity;
import com.drarinor.webview.common.BaseWebViewManager;
import com.drarinor.webview.common.CxWebView;
import com.drarinor.webview.common.JsApiBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Opening an H5 page and the bridge's built-in commands. */
@RunWith(RobolectricTestRunner.class)
public class CommonCxWebViewActivityTest {
    /**
     * A fresh server per test; tearDown stops it so its port is released.
     */
    private H5TestPage page;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        page = new H5TestPage("会员权益");
        // setupActivity creates and resumes a plain Activity whose only role is to collect started
        // intents.
        host = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        page.close();
    }

    private CommonCxWebViewActivity startNext() {
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Fails early if openPage chose a different activity class.
        assertEquals(CommonCxWebViewActivity.class.getName(), intent.getComponent().getClassName());
        CommonCxWebViewActivity activity = Robolectric.buildActivity(CommonCxWebViewActivity.class, intent).setup().get();
        // Lets work posted during creation, such as the first load, run before the test looks.
        idle();
        return activity;
    }

    private static void idle() {
        // The main looper is paused in these tests; posted runnables run only when idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pageAlertAndConfirm_askTheUserAndAnswerWithTheButtonTapped() throws Exception {
        BaseWebViewManager.openPage(host, page.url("/member.html"));
        WebView webView = startNext().findViewById(R.id.wv);
        final Boolean[] answer = new Boolean[1];
        // getResult turns true once the JsResult is confirmed and false once it is cancelled.
        JsResult.ResultReceiver receiver = new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult done) {
                answer[0] = done.getResult();
            }
        };

        // an alert has confirm alone, and confirms the page's alert once it closes
        shadowOf(webView).getWebChromeClient().onJsAlert(webView, "", "保存成功", new JsResult(receiver));
        // getLatestDialog gives the most recently shown dialog, so each check reads the dialog
        // just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An alert hides its cancel button; isShown is false for a hidden view.
        assertFalse(dialog.findViewById(com.drarinor.applib.R.id.bt_cancel).isShown());
        assertEquals("确定", ((TextView) dialog.findViewById(com.drarinor.applib.R.id.bt_ok)).getText().toString());
        dialog.findViewById(com.drarinor.applib.R.id.bt_ok).performClick();
        idle();
        assertEquals(Boolean.TRUE, answer[0]);

        // Cleared so the confirm's answer cannot be mistaken for the alert's.
        answer[0] = null;
        shadowOf(webView).getWebChromeClient().onJsConfirm(webView, "", "删除这张卡？", new JsResult(receiver));
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("删除这张卡？", ((TextView) dialog.findViewById(com.drarinor.applib.R.id.tv_message)).getText().toString());
        assertTrue(dialog.findViewById(com.drarinor.applib.R.id.bt_cancel).isShown());
        dialog.findViewById(com.drarinor.applib.R.id.bt_ok).performClick();

        // No idle before this check, so tapping OK must answer the confirm at once.
        assertEquals(Boolean.TRUE, answer[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void openPage_loadsTheUrlWithTheBridgeAndShowsThePageTitle() throws Exception {
        String url = page.url("/member.html?show_toolbar=2");
        BaseWebViewManager.openPage(host, url);
        CommonCxWebViewActivity activity = startNext();

        WebView webView = activity.findViewById(R.id.wv);
        // The URL, query included, reaches the WebView unchanged.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertNotNull(H5TestPage.bridge(webView));
        // The title appears only after load reports the page finished and passes on the title from
        // its HTML.
        H5TestPage.load(webView);
        assertEquals("会员权益", text(activity, R.id.tv_title));
    }

    @Test
    public void builtInCommands_changeTheToolbarAndReplyThroughThePageCallback() {
        BaseWebViewManager.openPage(host, page.url("/index.html"));
        CommonCxWebViewActivity activity = startNext();
        WebView webView = activity.findViewById(R.id.wv);
        JsApiBridge bridge = H5TestPage.bridge(webView);

        // The JSON carries a commandId echoed in the reply and a data object holding the
        // parameters; onTitle is the page function the app calls back.
        bridge.callAppFromH5("customizeTitleText", "{\"commandId\":\"c1\",\"data\":{\"titleText\":\"核销记录\"}}", "onTitle");
        idle();
        // reply parses a URL of the form javascript:callback('json') into the callback name and a
        // map.
        H5TestPage.Reply reply = H5TestPage.reply(webView);
        assertEquals("onTitle", reply.callback);
        assertEquals("c1", reply.json.get("commandId"));
        assertEquals("customizeTitleText", reply.json.get("command"));
        // Status 0 marks success; the checks below show 1 for bad parameters.
        assertEquals(0, reply.status());
        assertEquals("核销记录", text(activity, R.id.tv_title));

        bridge.callAppFromH5("customizeTopRightButton",
                "{\"commandId\":\"c2\",\"data\":{\"list\":[{\"text\":\"导出\",\"callbackMethodName\":\"onExport\"}]}}", "cb");
        idle();
        assertEquals(0, H5TestPage.reply(webView).status());
        assertEquals("导出", text(activity, R.id.tv_toolbar_right));
        activity.findViewById(R.id.ll_toolbar_right).performClick();
        idle();
        // Tapping the button runs onExport as a script wrapped in try.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:try { var rst=onExport("));

        bridge.callAppFromH5("controlTitleLayout", "{\"commandId\":\"c3\",\"data\":{\"showStatus\":\"hide\"}}", "cb");
        idle();
        assertEquals(0, H5TestPage.reply(webView).status());
        // "hide" sets the title layout to GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_title).getVisibility());

        // No data object, so the command fails with status 1 and the js_sdk_param_error message.
        bridge.callAppFromH5("customizeBackText", "{\"commandId\":\"c4\"}", "cb");
        idle();
        reply = H5TestPage.reply(webView);
        assertEquals(1, reply.status());
        assertEquals(activity.getString(R.string.js_sdk_param_error), reply.json.get("message"));

        // Truncated JSON still gets an error reply on the named callback, so the page hears back
        // even when its request cannot be parsed.
        bridge.callAppFromH5("customizeTitleText", "{\"commandId\":", "onBadTitle");
        idle();
        reply = H5TestPage.reply(webView);
        assertEquals("onBadTitle", reply.callback);
        assertEquals(1, reply.status());
        assertEquals(activity.getString(R.string.js_sdk_param_error), reply.json.get("message"));

        bridge.callAppFromH5("close", "{\"commandId\":\"c5\"}", "onClose");
        idle();
        // close replies before finishing, so the page gets its callback.
        assertEquals("onClose", H5TestPage.reply(webView).callback);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKey_asksThePageFirstAndClosesWhenThePageLetsGo() {
        BaseWebViewManager.openPage(host, page.url("/form.html"));
        CommonCxWebViewActivity activity = startNext();
        WebView webView = activity.findViewById(R.id.wv);
        JsApiBridge bridge = H5TestPage.bridge(webView);
        // Registering cxyClickBack through config makes the back key ask the page first.
        bridge.callAppFromH5("config", "{\"commandId\":\"c1\",\"data\":{\"jsApiList\":[\"cxyClickBack\"]}}", "cb");
        idle();
        assertEquals(0, H5TestPage.reply(webView).status());

        // Instead of finishing, the back key loads a script calling the page's cxyClickBack.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("cxyClickBack("));
        // "true" means the page handled back itself, so the activity stays open.
        bridge.onCallH5Callback("cxyClickBack", "true");
        idle();
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // "false" lets the activity close.
        bridge.onCallH5Callback("cxyClickBack", "false");
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openNewBrowserWithURL_opensAnotherPageWithTheAskedToolbar() {
        BaseWebViewManager.openPage(host, page.url("/list.html"));
        CommonCxWebViewActivity activity = startNext();
        WebView webView = activity.findViewById(R.id.wv);
        String next = page.url("/detail.html");
        H5TestPage.bridge(webView).callAppFromH5("openNewBrowserWithURL",
                "{\"commandId\":\"c1\",\"data\":{\"url\":\"" + next + "\",\"showTitleLayout\":\"false\"}}", "cb");
        idle();
        assertEquals(0, H5TestPage.reply(webView).status());

        // The new page is started from the web activity, not from host.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonCxWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(next, intent.getStringExtra("url"));
        CxWebView.PageConfig config = (CxWebView.PageConfig) intent.getSerializableExtra("webPageConfig");
        assertEquals(CxWebView.PageConfig.ToolbarStatus.HIDE, config.toolBarStatus);
    }

    @Test
    public void imPage_installsItsOwnBridgeAndOpensFollowingPagesAsImPages() {
        // The IM_PAGE type opens JsWebViewActivity instead of CommonCxWebViewActivity.
        BaseWebViewManager.openPage(host, page.url("/im.html"), null, BaseWebViewManager.PageType.IM_PAGE);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(JsWebViewActivity.class.getName(), intent.getComponent().getClassName());
        JsWebViewActivity activity = Robolectric.buildActivity(JsWebViewActivity.class, intent).setup().get();
        idle();
        WebView webView = activity.findViewById(R.id.wv);
        JsApiBridge bridge = H5TestPage.bridge(webView);
        // The installed bridge is a subclass, not JsApiBridge itself.
        assertNotEquals(JsApiBridge.class, bridge.getClass());

        String next = page.url("/im-detail.html");
        // No toolbar option here; the check is only that the next page keeps the IM type.
        bridge.callAppFromH5("openNewBrowserWithURL", "{\"commandId\":\"m1\",\"data\":{\"url\":\"" + next + "\"}}", "cb");
        idle();
        H5TestPage.Reply reply = H5TestPage.reply(webView);
        assertEquals("openNewBrowserWithURL", reply.json.get("command"));
        assertEquals(0, reply.status());
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(JsWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(next, intent.getStringExtra("url"));
    }

    @Test
    public void picture_opensThePickerAndSendsThePictureToThePage() throws Exception {
        BaseWebViewManager.openPage(host, page.url("/avatar.html"));
        CommonCxWebViewActivity activity = startNext();
        WebView webView = activity.findViewById(R.id.wv);
        H5TestPage.bridge(webView).callAppFromH5("picture",
                "{\"commandId\":\"p1\",\"data\":{\"maxSize\":\"300\",\"isNeedCrop\":\"0\"}}", "onPicture");

        // The picture command starts GetPicActivity, which the test builds itself from the intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        GetPicActivity picker = Robolectric.buildActivity(GetPicActivity.class, started).setup().get();
        // The album button starts an activity for result, which the test answers below.
        picker.findViewById(ResourceIds.WidgetIds.bt_pick_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        File source = new File(picker.getCacheDir(), "gallery.jpg");
        // Five bytes, 1 to 5, written to the cache directory; the content only has to round-trip.
        try (FileOutputStream out = new FileOutputStream(source)) {
            out.write(new byte[]{1, 2, 3, 4, 5});
        }
        // Returns RESULT_OK with the file's Uri, as a gallery pick would.
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));

        // The reply may come from background work, so awaitReply polls the looper, up to 1000
        // rounds 10 ms apart.
        H5TestPage.Reply reply = H5TestPage.awaitReply(webView, "onPicture");
        assertEquals("p1", reply.json.get("commandId"));
        assertEquals(0, reply.status());
        // Base64 of bytes 1 to 5 is "AQIDBAU=", so the picture reaches the page unchanged behind a
        // JPEG data-URL prefix.
        assertEquals("data:image/jpeg;base64,AQIDBAU=", reply.data().get("dataBase64"));
    }

    @Test
    public void scanTwoDimension_sendsTheScannedCodeToThePage() throws Exception {
        // The scanner needs a back camera to open.
        H5TestPage.addBackCamera();
        BaseWebViewManager.openPage(host, page.url("/scan.html"));
        CommonCxWebViewActivity activity = startNext();
        WebView webView = activity.findViewById(R.id.wv);
        H5TestPage.bridge(webView).callAppFromH5("scanTwoDimension", "{\"commandId\":\"q1\",\"data\":{}}", "onCode");
        idle();

        // The scanner's intent is taken from the web activity that started it.
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The frame goes straight to onPreviewFrame with a null camera, skipping the ShadowCamera
        // callback used in ScanActivityTest.
        scanner.onPreviewFrame(H5TestPage.qrFrame("TICKET-0042"), null);
        H5TestPage.Reply reply = H5TestPage.awaitReply(webView, "onCode");
        assertEquals("q1", reply.json.get("commandId"));
        assertEquals(0, reply.status());
        // The decoded text comes back to the page under dimensionContent.
        assertEquals("TICKET-0042", reply.data().get("dimensionContent"));
    }
}
