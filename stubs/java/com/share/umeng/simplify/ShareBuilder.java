// Stand-in for the share wrapper module's com.share.umeng.simplify.ShareBuilder: one share to its target
// platforms. No share client is installed, so a share fails at once and the callback gets its failure
// (with the link, as the wrapper hands it on).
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
    private final ShareCallback callback;
    private List<SharePlatform> platforms = Arrays.asList(SharePlatform.values());

    public ShareBuilder(Activity activity, ShareCallback callback) {
        this.callback = callback;
    }

    public ShareBuilder setTitle(String panelTitle) {
        return this;
    }

    public ShareBuilder setPlatforms(List<SharePlatform> platforms) {
        this.platforms = platforms;
        return this;
    }

    public ShareBuilder allPlatforms(String title, String subTitle, String desc, String url) {
        return share(url);
    }

    public ShareBuilder platformsWithImageUrl(String title, String subTitle, String desc, String imageUrl, String url) {
        return share(url);
    }

    public ShareBuilder platformsWithBitmap(String title, String subTitle, String desc, Bitmap bitmap, String url) {
        return share(url);
    }

    public ShareBuilder shareWithBitmap(String title, String subTitle, Bitmap bitmap, String url) {
        return share(url);
    }

    private ShareBuilder share(String url) {
        if (callback != null && !platforms.isEmpty()) {
            callback.onFailure(platforms.get(0), url);
        }
        return this;
    }

    public void clearActivity() {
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
