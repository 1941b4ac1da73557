// Stand-in for the share wrapper module's com.share.umeng.simplify.bean.SharePlatform (the module is not in
// the tree; only its ShareCallback is): the platforms a share can go to, each with its Umeng media and key.
package com.share.umeng.simplify.bean;

import com.umeng.socialize.bean.SHARE_MEDIA;

public enum SharePlatform {
    WEIXIN(SHARE_MEDIA.WEIXIN, "weixin"),
    WEIXIN_CIRCLE(SHARE_MEDIA.WEIXIN_CIRCLE, "weixinCircle"),
    QQ(SHARE_MEDIA.QQ, "qq"),
    QZONE(SHARE_MEDIA.QZONE, "qzone"),
    SINA(SHARE_MEDIA.SINA, "sina"),
    SMS(SHARE_MEDIA.SMS, "sms");

    public final SHARE_MEDIA media;
    public final String key;

    SharePlatform(SHARE_MEDIA media, String key) {
        this.media = media;
        this.key = key;
    }

    public static SHARE_MEDIA getShareMedia(SharePlatform platform) {
        return platform == null ? null : platform.media;
    }
}
