/*
 * Writes cookies into the WebView CookieManager and saves them, using CookieSyncManager below
 * Lollipop and flush on later versions. It also extracts a URL's host.
 */
package com.drarinor.applib.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.net.URL;

/**
 * Cookie 操作工具类
 */

public class CookieUtils {
    /**
     * 刷新Cookie
     */
    public static void refreshCookies(Context context, String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        String newCookies = cookieManager.getCookie(url);
        if (TextUtils.isEmpty(newCookies)) {
            return;
        }
        // Splits the stored cookie string at semicolons. The first pair goes through setCookies,
        // which clears every stored cookie, so the remaining pairs must be set after it. Example:
        // "a=1; b=2" stores a=1, then b=2.
        String[] parts = newCookies.split(";");
        setCookies(context, url, parts[0].trim());
        for (int i = 1; i < parts.length; i++) {
            cookieManager.setCookie(url, parts[i].trim());
        }
        // Saves the pairs set after the first one; setCookies saved only the first.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context).sync();
        } else {
            cookieManager.flush();
        }
    }


    /**
     * 设置Cookie
     */
    public static void setCookies(Context context, String url, String cookie) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(cookie)) {
            return;
        }
        // Below Lollipop, the sync manager must exist before CookieManager is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);//接受Cookie
        // Session cookies and then all cookies are removed, so only the cookie set next remains.
        cookieManager.removeSessionCookie ();// 移除旧的
        cookieManager.removeAllCookie();
        cookie = "" + cookie;
        cookieManager.setCookie(url, cookie);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }
        Log.e("devlog", "新Cookie已设置");
    }

    /**
     * 获取网址中的Host
     */
    public static String getHost(String url) {
        String host = "";
        // Returns "" for empty input, for input without "http", or for a string java.net.URL
        // rejects.
        if (!TextUtils.isEmpty(url) && url.contains("http")) {
            try {
                URL murl = new URL(url);
                host = murl.getHost();
            } catch (Exception e) {
                LogUtils.logError("", e);
            }
        }
        Log.e("devlog", "host:" + host);
        return host;
    }
}
