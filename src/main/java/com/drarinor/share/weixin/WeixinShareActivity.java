/*
 * Declares an activity inheriting all behaviour from Umeng's WeChat callback activity.
 */
package com.drarinor.share.weixin;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WeixinShareActivity extends WXCallbackActivity {
}
