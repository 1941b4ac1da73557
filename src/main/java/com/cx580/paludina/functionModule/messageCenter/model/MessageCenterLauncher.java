/*
 * Opens MessageCenterActivity marked as coming from a push, carrying the user to chat with under
 * "toChatUser".
 */
package com.cx580.paludina.functionModule.messageCenter.model;

import android.content.Context;
import android.content.Intent;

import com.cx580.paludina.functionModule.messageCenter.view.MessageCenterActivity;

public class MessageCenterLauncher {

    /*
        启动消息中心
     */
    public static void launchChatMessage(Context context, String toChatUser) {
        Intent intent = new Intent();
        intent.putExtra("isPush", true);
        intent.putExtra("toChatUser", toChatUser);
        intent.setClass(context.getApplicationContext(), MessageCenterActivity.class);
        // NEW_TASK lets a non-Activity context start it; SINGLE_TOP reuses an instance already on
        // top instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

}
