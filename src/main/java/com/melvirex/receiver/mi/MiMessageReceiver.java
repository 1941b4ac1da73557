/*
 * Receives callbacks from the Xiaomi push SDK and turns each one into a new MiMessage tagged with
 * a numeric command code. It then wraps the MiMessage in an android.os.Message and posts it to the
 * handler from MiPushUtil.getHandler. Every callback follows the same path: log the SDK message,
 * pick out the values it cares about, build the MiMessage, then call sendMessage. The m-prefixed
 * fields keep the last registration id, topic, alias, account and accept-time window this receiver
 * instance has seen. The outgoing message is filled from locals that start as empty strings, so a
 * value left from an earlier callback never reaches a later message.
 */
package com.melvirex.receiver.mi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.drarinor.applib.utils.LogUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MiMessageReceiver extends PushMessageReceiver {
    private static final String TAG = MiMessageReceiver.class.getSimpleName();
    /**
     * Each field is overwritten by the callback that reports that value, and nothing in this class
     * clears them.
     */
    private String mRegId;
    private String mTopic;
    private String mAlias;
    private String mAccount;
    private String mStartTime;
    private String mEndTime;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        LogUtils.logDebug(TAG, "onReceivePassThroughMessage is called. " + message.toString());
        String alias ="";
        String topic = "";
        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
            mTopic = topic;
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
            mAlias = alias;
        }
        MiMessage miMessage = new MiMessage();
        miMessage.setTopic(topic);
        miMessage.setAlias(alias);
        miMessage.setContent(message.getContent());
        miMessage.setCommd(11);
        Message msg = Message.obtain();
        msg.obj = miMessage;
        sendMessage(context, msg);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        LogUtils.logDebug(TAG, "onNotificationMessageClicked is called. " + message.toString());
        String topic = "";
        String alias = "";
        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
            mTopic = topic;
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
            mAlias = alias;
        }
        MiMessage miMessage = new MiMessage();
        miMessage.setTopic(topic);
        miMessage.setAlias(alias);
        miMessage.setContent(message.getContent());
        miMessage.setCommd(10);
        // Title and description are set only when non-empty; otherwise MiMessage keeps whatever
        // default it has for them.
        if (!TextUtils.isEmpty(message.getTitle())) {
            miMessage.setTitle(message.getTitle());
        }
        if (!TextUtils.isEmpty(message.getDescription())) {
            miMessage.setDescription(message.getDescription());
        }
        miMessage.setMsgType(message.getMessageType());
        Message msg = Message.obtain();
        // The Message is still posted when isNotified() is false, but with obj left null, so the
        // handler receives no MiMessage for it.
        if (message.isNotified()) {
            msg.obj = miMessage;//注意：直接在通知的时候才发
        }
        sendMessage(context, msg);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        LogUtils.logDebug(TAG, "onNotificationMessageArrived is called. " + message.toString());
        String alias = "";
        String topic = "";
        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
            mTopic = topic;
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
            mAlias = alias;
        }
        MiMessage miMessage = new MiMessage();
        miMessage.setTopic(topic);
        miMessage.setAlias(alias);
        miMessage.setContent(message.getContent());
        miMessage.setCommd(9);
        Message msg = Message.obtain();
        if (message.isNotified()) {
            msg.obj = miMessage;//注意：直接在通知的时候才发
        }
        sendMessage(context, msg);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        LogUtils.logDebug(TAG, "onCommandResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Arguments are read by position, and missing ones become null. For example, accept-time
        // with a one-element list gives cmdArg2 = null.
        final String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        final String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        LogUtils.logInfo(TAG,"onCommandResult,mRegId="+cmdArg1+"    cmdArg2="+cmdArg2);
        String content;
        String alias = "";
        String account = "";
        String regId = "";
        String startDate = "";
        String endDate = "";
        String topic = "";
        int cmd;
        if ("register".equals(command)) {
            // A result code of 0 is the success branch, and only there are the stored field and
            // its local copy updated. A failed command therefore sends empty regId, alias,
            // account, topic and times, with a localized failure text as content.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                regId = mRegId;
                content =context.getString(R.string.register_success);
            } else {
                content = context.getString(R.string.register_fail);
            }
            cmd = 2;
        } else if ("set-alias".equals(command)) {
            cmd = 3;
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
                alias = mAlias;
                content = context.getString(R.string.set_alias_success, mAlias);
            } else {
                content = context.getString(R.string.set_alias_fail, message.getReason());
            }
        } else if ("unset-alias".equals(command)) {
            cmd = 4;
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
                content = context.getString(R.string.unset_alias_success, mAlias);
                alias = mAlias;
            } else {
                content = context.getString(R.string.unset_alias_fail, message.getReason());
            }
        } else if ("set-account".equals(command)) {
            cmd = 5;
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
                account = mAccount;
                content = context.getString(R.string.set_account_success, mAccount);
            } else {
                content = context.getString(R.string.set_account_fail, message.getReason());
            }
        } else if ("unset-account".equals(command)) {
            cmd = 6;
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
                account = mAccount;
                content = context.getString(R.string.unset_account_success, mAccount);
            } else {
                content = context.getString(R.string.unset_account_fail, message.getReason());
            }
        } else if ("subscribe-topic".equals(command)) {
            cmd = 7;
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
                topic = mTopic;
                content = context.getString(R.string.subscribe_topic_success, mTopic);
            } else {
                content = context.getString(R.string.subscribe_topic_fail, message.getReason());
            }
        } else if ("unsubscibe-topic".equals(command)) {
            cmd = 8;
            if (message.getResultCode() == 0L) {
                // Only mTopic is updated here, and the local topic stays empty. The topic
                // therefore reaches the message only inside the formatted content text.
                mTopic = cmdArg1;
                content = context.getString(R.string.unsubscribe_topic_success, mTopic);
            } else {
                content = context.getString(R.string.unsubscribe_topic_fail, message.getReason());
            }
        } else if ("accept-time".equals(command)) {
            cmd = 12;
            if (message.getResultCode() == 0L) {
                // Start and end come from the first two arguments and are both stored and copied.
                // Either one is null if the SDK sent fewer arguments.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
                startDate = mStartTime;
                endDate = mEndTime;
                content = context.getString(R.string.set_accept_time_success, mStartTime, mEndTime);
            } else {
                content = context.getString(R.string.set_accept_time_fail, message.getReason());
            }
        } else {
            content = message.getReason();
            cmd = 0;
        }
        // Every field is set explicitly, so fields this command does not use go out as empty
        // strings rather than unset.
        MiMessage miMessage = new MiMessage();
        miMessage.setCommd(cmd);
        miMessage.setAccount(account);
        miMessage.setAlias(alias);
        miMessage.setContent(content);
        miMessage.setRegId(regId);
        miMessage.setStartTime(startDate);
        miMessage.setEndTime(endDate);
        miMessage.setTopic(topic);
        Message msg = Message.obtain();
        msg.obj = miMessage;
        sendMessage(context, msg);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        LogUtils.logDebug(TAG, "onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        final String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        LogUtils.logInfo(TAG,"onReceiveRegisterResult:cmdArg1="+cmdArg1);
        String content;
        String regId = "";
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                regId= mRegId;
                content =context.getString(R.string.register_success);
            } else {
                content =context.getString(R.string.register_fail);
            }
        } else {
            content = message.getReason();
        }
        MiMessage miMessage = new MiMessage();
        miMessage.setRegId(regId);
        miMessage.setCommd(1);
        miMessage.setContent(content);
        Message msg=Message.obtain();
        msg.obj=miMessage;
        sendMessage(context, msg);
    }

    @SuppressLint("SimpleDateFormat")
    private static String getSimpleDate() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
        return format.format(new Date());
    }

    /**
     * Each getHandler call returns the shared static handler, creating it with this context if
     * none exists yet.
     */
    private void sendMessage(Context context,Message msg){
        LogUtils.logInfo(TAG,"sendMessage msg="+msg.toString());
        if(MiPushUtil.getHandler(context)!=null){
            MiPushUtil.getHandler(context).sendMessage(msg);
        }
    }
}
