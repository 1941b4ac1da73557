// Stand-in for the Umeng share SDK's com.umeng.weixin.callback.WXCallbackActivity: the screen WeChat returns
// to; with no WeChat client it only closes.
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
