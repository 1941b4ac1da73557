/*
 * Declares an activity inheriting all behaviour from Umeng's share callback activity.
 */
package com.drarinor.share.umeng;

import com.umeng.socialize.media.ShareCallbackActivity;

public class ShareEntryActivity extends ShareCallbackActivity {
}
