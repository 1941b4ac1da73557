// Stand-in for the share wrapper module's com.share.umeng.simplify.ShareBuilder: holds one share's content and
// target platforms. No share client is installed, so a share fails at once and the callback gets its
// failure (with the link, as the wrapper hands it on).
package com.share.umeng.simplify;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.share.umeng.simplify.bean.ShareCallback;
import com.share.umeng.simplify.bean.SharePlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Arrays;
import java.util.List;

public class ShareBuilder {
    private Activity activity;
    private final ShareCallback callback;
    private String panelTitle;
    private String title;
    private String subTitle;
    private String desc;
    private String imageUrl;
    private Bitmap bitmap;
    private String url;
    private List<SharePlatform> platforms = Arrays.asList(SharePlatform.values());

    public ShareBuilder(Activity activity, ShareCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public ShareBuilder setTitle(String panelTitle) {
        this.panelTitle = panelTitle;
        return this;
    }

    public ShareBuilder setPlatforms(List<SharePlatform> platforms) {
        this.platforms = platforms;
        return this;
    }

    public ShareBuilder allPlatforms(String title, String subTitle, String desc, String url) {
        return content(title, subTitle, desc, null, null, url);
    }

    public ShareBuilder platformsWithImageUrl(String title, String subTitle, String desc, String imageUrl, String url) {
        return content(title, subTitle, desc, imageUrl, null, url);
    }

    public ShareBuilder platformsWithBitmap(String title, String subTitle, String desc, Bitmap bitmap, String url) {
        return content(title, subTitle, desc, null, bitmap, url);
    }

    public ShareBuilder shareWithBitmap(String title, String subTitle, Bitmap bitmap, String url) {
        return content(title, subTitle, "", null, bitmap, url);
    }

    private ShareBuilder content(String title, String subTitle, String desc, String imageUrl, Bitmap bitmap, String url) {
        this.title = title;
        this.subTitle = subTitle;
        this.desc = desc;
        this.imageUrl = imageUrl;
        this.bitmap = bitmap;
        this.url = url;
        if (callback != null && !platforms.isEmpty()) {
            callback.onFailure(platforms.get(0), url);
        }
        return this;
    }

    public void clearActivity() {
        activity = null;
    }

    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
    }

    public static String platformKey(SHARE_MEDIA media) {
        for (SharePlatform platform : SharePlatform.values()) {
            if (platform.media == media) {
                return platform.key;
            }
        }
        return "";
    }
}
