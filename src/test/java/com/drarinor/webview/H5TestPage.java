package com.drarinor.webview;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.webkit.WebView;

import com.drarinor.webview.common.JsApiBridge;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An H5 page served by a tiny HTTP server on 127.0.0.1, and the page's side of the JS bridge.
 * Robolectric's WebView runs no JS, so the test plays the page: {@link #load} fetches the page
 * and reports it finished with its title, {@link #bridge} is the object the page calls as
 * {@code window.myjavascript}, and {@link #reply} reads back the callback script the app ran.
 */
public class H5TestPage implements Closeable {
    private final HttpServer server;

    public H5TestPage(final String title) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("<html><head><title>" + title + "</title></head><body>H5</body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public String url(String pathAndQuery) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + pathAndQuery;
    }

    /** Fetches the page the WebView was told to load and reports it loaded, with its title. */
    public static void load(WebView webView) throws IOException {
        String url = shadowOf(webView).getLastLoadedUrl();
        String html;
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            html = out.toString("UTF-8");
        }
        Matcher m = Pattern.compile("<title>(.*?)</title>").matcher(html);
        String title = m.find() ? m.group(1) : "";
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, title);
    }

    /** The object the page reaches as window.myjavascript. */
    public static JsApiBridge bridge(WebView webView) {
        return (JsApiBridge) shadowOf(webView).getJavascriptInterface("myjavascript");
    }

    /** The reply the app last sent to the page: callback name and its JSON argument. */
    public static Reply reply(WebView webView) {
        String script = shadowOf(webView).getLastLoadedUrl();
        Matcher m = Pattern.compile("^javascript:(\\w*)\\('(.*)'\\)$", Pattern.DOTALL).matcher(script);
        if (!m.find()) {
            throw new AssertionError("no reply script, last loaded: " + script);
        }
        Reply reply = new Reply();
        reply.callback = m.group(1);
        reply.json = new Gson().fromJson(m.group(2), Map.class);
        return reply;
    }

    /** Waits (letting the main looper and background work run) for the page's callback to be called. */
    public static Reply awaitReply(WebView webView, String callback) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            String last = shadowOf(webView).getLastLoadedUrl();
            if (last != null && last.startsWith("javascript:" + callback + "(")) {
                return reply(webView);
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the page got no " + callback + " call, last loaded: " + shadowOf(webView).getLastLoadedUrl());
    }

    /** A back camera for the scanner to open. */
    public static void addBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** A camera preview frame (NV21) holding a QR code of text, sized as the camera's preview. */
    public static byte[] qrFrame(String text) throws Exception {
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        camera.release();
        int w = size.width;
        int h = size.height;
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, 0, w * h, (byte) 255);
        int side = Math.min(w, h) - 20;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    frame[(y + 10) * w + x + 10] = 0;
                }
            }
        }
        return frame;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static class Reply {
        public String callback;
        public Map json;

        public int status() {
            return ((Number) json.get("status")).intValue();
        }

        public Map data() {
            return (Map) json.get("data");
        }
    }
}
