// Stand-in for the Umeng share SDK's com.umeng.socialize.media.ShareCallbackActivity: the screen a share
// client returns to; with no share client it only closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class ShareCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
