// Stand-in for the share wrapper module's com.share.umeng.simplify.ShareHelper: the share calls of the web pages.
package com.share.umeng.simplify;

import android.app.Activity;

import com.share.umeng.simplify.bean.ShareCallback;
import com.share.umeng.simplify.bean.SharePlatform;

import java.util.ArrayList;
import java.util.List;

public class ShareHelper {
    /** Shares a link with text and image to every platform. */
    public static void shareTextAndLink(Activity activity, String title, String content, String imageUrl, String url, ShareCallback callback) {
        new ShareBuilder(activity, callback).platformsWithImageUrl(title, "", content, imageUrl, url);
    }

    /** Shares a link with text and image to the platforms named in channels (keys, comma separated). */
    public static void shareFullContent(Activity activity, String channels, String title, String content, String imageUrl, String url, ShareCallback callback) {
        List<SharePlatform> platforms = new ArrayList<>();
        for (String key : channels.split(",")) {
            for (SharePlatform platform : SharePlatform.values()) {
                if (platform.key.equalsIgnoreCase(key.trim())) {
                    platforms.add(platform);
                }
            }
        }
        new ShareBuilder(activity, callback).setPlatforms(platforms).platformsWithImageUrl(title, "", content, imageUrl, url);
    }

    /** Opens the share panel with nothing chosen yet: with no share client there is nothing to do. */
    public static void shareDefault(Activity activity) {
    }
}
