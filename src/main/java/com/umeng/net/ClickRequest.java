package com.umeng.net;

/**
 * A usage report: which plugin action was clicked. Sent to the given URL, or with none to the URL of the
 * system property {@value #URL_PROPERTY}; with neither it is not sent.
 */
public class ClickRequest {
    public static final String URL_PROPERTY = "umeng.plugin.report.url";

    private final String url;
    private final String action;

    public ClickRequest(String url, String action) {
        this.url = url != null ? url : System.getProperty(URL_PROPERTY);
        this.action = action;
    }

    public String getUrl() {
        return url;
    }

    public String getAction() {
        return action;
    }
}
