/*
 * Turns a ClickRequest into a URL-encoded form POST with a single action field and sends it on its
 * own thread, so the caller returns at once. A request whose URL resolved to nothing is dropped
 * before any thread or connection is made.
 */
package com.umeng.net;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Sends usage reports in the background, so an action never waits on the network; failures are ignored.
 */
public class RestAPI {
    public static void send(final ClickRequest request) {
        final String url = request.getUrl();
        // The URL is null when neither the constructor argument nor the system property supplied
        // one.
        if (url == null || url.isEmpty()) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Ten-second limits keep a stalled server from holding the thread open
                    // indefinitely.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // An action of share check becomes the body action=share+check.
                    byte[] body = ("action=" + URLEncoder.encode(request.getAction(), "UTF-8")).getBytes(StandardCharsets.UTF_8);
                    try {
                        OutputStream out = connection.getOutputStream();
                        try {
                            out.write(body);
                        } finally {
                            out.close();
                        }
                        // Reading the status makes the request finish; the code itself is not
                        // used.
                        connection.getResponseCode();
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    // a report that cannot be sent is dropped
                }
            }
        }, "click-report");
        // Daemon, so a report still in flight never keeps the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
    }
}
