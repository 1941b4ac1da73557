/*
 * Holds app-wide push state in static fields. initPush saves the context, registers with
 * MiPushClient only in the main process, routes SDK logging to LogUtils and creates the shared
 * ReceiveHandler. MiMessageReceiver posts each MiMessage to that handler, which rebroadcasts it to
 * this app's package under receiveMsgAction. While that action is empty, messages are dropped with
 * a log line.
 */
package com.melvirex.receiver.mi;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.drarinor.applib.utils.LogUtils;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class MiPushUtil {
    public  static final String logTag="c";
    private static Context appContext;
    private static MiPushUtil.ReceiveHandler handler;
    public static final String sdkVersion ="3.6.2";
    public static String receiveMsgAction="";

    public static void initPush(Context context,String appId,String appKey) {
        // Returns before anything is stored when the context is null or appId or appKey is empty,
        // so no registration, logger or handler is set up.
        if(context==null||TextUtils.isEmpty(appId)||TextUtils.isEmpty(appKey))return;
        appContext=context;
        LogUtils.logInfo(logTag,"createMiPush");
        // Registration runs only in the process named after the package, while the logger and
        // handler below are set up in every process that calls this.
        if (MiPushUtil.isMainProcess()) {
            MiPushClient.registerPush(appContext, appId, appKey);
            LogUtils.logInfo(logTag,"createMiPush,registerPush");
        }
        Logger.setLogger(context, new LoggerInterface() {
            @Override
            public void log(String content, Throwable t) {
                LogUtils.logError(logTag, content, t);
            }

            @Override
            public void log(String content) {
                LogUtils.logInfo(logTag, content);
            }

            @Override
            public void setTag(String s) {

            }

        });
        // Keeps the first handler created, so later initPush or getHandler calls do not replace it
        // or its context.
        if(handler==null){
            handler = new ReceiveHandler(context);
        }
    }

    /**
     * 注销小米推送
     */
    public static void unregisterPush(){
        // Uses the context saved by initPush.
        MiPushClient.unregisterPush(appContext);
    }

    // whether this code runs in the app's main process
    private static boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = appContext.getPackageName();
        int myPid = android.os.Process.myPid();
        // Matches on both pid and process name, so a secondary process of this app, whose name
        // differs from the package name, returns false.
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public static MiPushUtil.ReceiveHandler getHandler(Context context){
        if(handler==null){
            handler = new ReceiveHandler(context);
        }
        return handler;
    }

    /**
     * 接收到推送消息之后想接到消息在 action设置receiveMsgAction
     */
    public static void setReceiveMsgAction(String receiveMsgAction){
        MiPushUtil.receiveMsgAction = receiveMsgAction;
    }

    /**
     * Built with Handler's no-argument constructor, so it delivers on the looper of whichever
     * thread first creates it.
     */
    public static class ReceiveHandler extends Handler {
        Context context;
        public ReceiveHandler(Context context) {
            this.context = context;
        }
        @Override
        public void handleMessage(Message msg){
            if(TextUtils.isEmpty(receiveMsgAction)){
                LogUtils.logInfo(logTag,"请设置调用MiPushReceiverUtil.setReceiveMsgAction(String receiveMsgAction)");
                return;
            }
            MiMessage miMessage=(MiMessage)msg.obj;
            Intent intent = new Intent();
            intent.setAction(receiveMsgAction);
            // setPackage limits the broadcast to receivers in this app.
            intent.setPackage(context.getPackageName());
            intent.putExtra("message",miMessage);
            context.sendBroadcast(intent);
        }
    }
}
