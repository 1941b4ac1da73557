/*
 * Wraps the share builder so that only one share is active at a time: each share call clears the
 * previous builder's activity, then stores a new builder titled SHARE_TITLE for the given content.
 * onActivityResult forwards to that stored builder, so the hosting activity must pass its results
 * here after a share. shareDefault shares the launcher icon with the fixed URL and uses a callback
 * that opens any returned URL in a browser.
 */
package com.cx580.paludina.common.support;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.cx580.paludina.R;
import com.cx580.paludina.common.MainApplication;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.BrowserUtils;
import com.share.umeng.simplify.ShareBuilder;
import com.share.umeng.simplify.bean.ShareCallback;
import com.share.umeng.simplify.bean.SharePlatform;

/**
 * 分享帮助类
 */
public class ShareHelper {
    public static final String SHARE_TITLE = "分享来自田螺车管家";
    public static final String SHARE_SUBTITLE = "";
    public static final String SHARE_DESCRIPTION = "";
    public static final String SHARE_URL = "http://m.site.example";
    /**
     * Decoded once when the class is first loaded, so MainApplication.getInstance must already
     * return the application at that point.
     */
    public static final Bitmap SHARE_ICON = BitmapFactory.decodeResource(MainApplication.getInstance().getResources(), R.drawable.ic_launcher);
    /**
     * Holds only the most recent builder; only the latest share receives forwarded activity
     * results.
     */
    private static ShareBuilder sharer = null;

    /**
     * 分享
     *
     * @param activity 上下文
     * @param title    分享标题
     * @param subTitle 分享副标题
     * @param desc     分享链接描述
     * @param url      分享链接
     */
    public static void shareLink(Activity activity, String title, String subTitle, String desc, String url, ShareCallback callback) {
        // For a dead or finishing activity nothing is shared and the previous builder is left in
        // place.
        if (!AppUtils.isActivityAlive(activity)) {
            return;
        }
        if (sharer != null) {
            // Calls clearActivity on the previous builder before the new one replaces it.
            sharer.clearActivity();
        }
        // The builder's own title is always SHARE_TITLE; the caller's title goes into allPlatforms
        // together with the other content.
        sharer = new ShareBuilder(activity, callback)
                .setTitle(SHARE_TITLE)
                .allPlatforms(
                        title,
                        subTitle,
                        desc,
                        url
                );
    }

    /**
     * 分享
     *
     * @param activity 上下文
     * @param title    分享标题
     * @param subTitle 分享副标题
     * @param desc     分享链接描述
     * @param url      分享链接
     */
    public static void shareLinkWithImageUrl(Activity activity, String title, String subTitle, String desc, String imageUrl, String url, ShareCallback callback) {
        if (!AppUtils.isActivityAlive(activity)) {
            return;
        }
        if (sharer != null) {
            sharer.clearActivity();
        }
        // Same flow as shareLink, but the image comes from a URL through platformsWithImageUrl.
        sharer = new ShareBuilder(activity, callback)
                .setTitle(SHARE_TITLE)
                .platformsWithImageUrl(
                        title,
                        subTitle,
                        desc,
                        imageUrl,
                        url
                );
    }

    /**
     * 分享
     *
     * @param activity 上下文
     * @param title    分享标题
     * @param subTitle 分享副标题
     * @param desc     分享链接描述
     * @param url      分享链接
     */
    public static void shareLinkWithBitmap(Activity activity, String title, String subTitle, String desc, Bitmap bitmap, String url, ShareCallback callback) {
        if (!AppUtils.isActivityAlive(activity)) {
            return;
        }
        if (sharer != null) {
            sharer.clearActivity();
        }
        // Same flow again, with an in-memory bitmap passed through platformsWithBitmap.
        sharer = new ShareBuilder(activity, callback)
                .setTitle(SHARE_TITLE)
                .platformsWithBitmap(
                        title,
                        subTitle,
                        desc,
                        bitmap,
                        url
                );
    }

    /**
     * 默认分享
     *
     * @param activity 上下文
     */
    public static void shareDefault(Activity activity) {
        if (!AppUtils.isActivityAlive(activity)) {
            return;
        }
        if (sharer != null) {
            sharer.clearActivity();
        }
        // Uses empty title and subtitle, the launcher-icon bitmap and the fixed SHARE_URL, with a
        // callback built for this activity.
        sharer = new ShareBuilder(activity, createShareCallback(activity))
                .setTitle(SHARE_TITLE)
                .shareWithBitmap("", "", SHARE_ICON, SHARE_URL);
    }

    /**
     * 分享回调
     *
     * @return 回调
     */
    public static ShareCallback createShareCallback(final Activity activity) {
        // Every callback, including onPrepare, opens the given URL in a browser, so the outcome of
        // the share does not change what happens.
        return new ShareCallback() {
            @Override
            public void onPrepare(SharePlatform platform, String url) {
                openUrlInBrowser(activity, url);
            }

            @Override
            public void onSuccess(SharePlatform platform, String url) {
                openUrlInBrowser(activity, url);
            }

            @Override
            public void onFailure(SharePlatform platform, String url) {
                openUrlInBrowser(activity, url);
            }
        };
    }

    public static void openUrlInBrowser(Activity activity, String url) {
        // Ignores the call when the activity is no longer alive or the URL is null or empty.
        if (AppUtils.isActivityAlive(activity) && !TextUtils.isEmpty(url)) {
            BrowserUtils.openInBrowser(activity, url);
        }
    }

    /**
     * Activity返回
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before any share has been started there is no builder, and the result is dropped.
        if (sharer != null) {
            sharer.onActivityResult2(requestCode, resultCode, data);
        }
    }
}
