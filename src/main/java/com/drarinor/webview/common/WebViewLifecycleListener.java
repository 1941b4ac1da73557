/*
 * Base class for hooks on a WebView's client callbacks, download start, settings setup and page
 * end. Each method here does nothing and returns false. Subclasses override the hooks they need,
 * and the boolean reports whether the hook handled the event, as described for
 * shouldOverrideUrlLoading. Being Serializable lets an instance be placed in an Intent extra or
 * Bundle, and subclass fields must then be serializable too.
 */
package com.drarinor.webview.common;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.Serializable;

/**
 * 监听WebViewClient，感知WebViewClient的生命周期
 */
public abstract class WebViewLifecycleListener implements Serializable {

    /**
     * 在页面加载完成的时候
     */
    public boolean onPageFinished(WebView view, String url) {
        return false;
    }

    /**
     * 拦截 url 加载的时候
     *
     * @return true，已经处理 不需要再执行下一步， false 继续下一步处理
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    /**
     * 进度改变时
     */
    public boolean onProgressChanged(WebView view, int newProgress) {
        return false;
    }

    /**
     * 在无网络或网络错误时执行
     */
    public boolean onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        return false;
    }

    /**
     * SSL证书出错时执行
     */
    public boolean onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The default does not touch handler, so it neither proceeds nor cancels the request.
        return false;
    }

    /**
     * 获取标题
     */
    public boolean onReceivedTitle(WebView view, String title) {
        return false;
    }

    /**
     * 加载资源，类如css/png等
     */
    public boolean onLoadResource(WebView view, String url) {
        return false;
    }

    /**
     * 更新浏览的历史记录
     */
    public boolean doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        return false;
    }

    /**
     * 开始下载时
     */
    public boolean onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        return false;
    }

    /**
     * 配置webview参数
     */
    public boolean onInitWebSettings(WebSettings webSettings) {
        // The default leaves every setting unchanged.
        return false;
    }

    /**
     * 页面结束时
     */
    public boolean onFinish() {
        return false;
    }
}
