package com.cx580.paludina.functionModule.messageCenter.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cx580.paludina.functionModule.easeChat.model.ChatCache;
import com.cx580.paludina.functionModule.easeChat.model.ChatHelper;
import com.cx580.paludina.functionModule.easeChat.model.Conversation;
import com.cx580.paludina.functionModule.easeChat.model.ImRemindTask;
import com.cx580.paludina.functionModule.launch.model.PushRegisterTask;
import com.cx580.paludina.functionModule.launch.view.MainActivity;
import com.cx580.paludina.functionModule.messageCenter.model.MessageCenterLauncher;
import com.cx580.paludina.functionModule.notifyCenter.EventAction;
import com.cx580.paludina.functionModule.notifyCenter.EventMessage;
import com.cx580.paludina.functionModule.userCenter.model.UserSession;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.melvirex.receiver.mi.MiMessage;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Handles two kinds of intent: a push-SDK command carried as a serialized MiMessage under
 * "message", or an in-app action chosen by the "msgType" extra.
 */
public class PushMsgReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = PushMsgReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        // A present MiMessage takes priority. The branch below always returns, so an intent
        // carrying both extras is handled only as a push command.
        MiMessage miMessage = (MiMessage) intent.getSerializableExtra("message");
        if (null != miMessage) {
            LogUtils.logInfo(LOG_TAG, "onReceiveMiPushMsg");
            // Only command 1 (registration id) and command 10 (open the main screen) are acted on.
            // Any other command is logged and dropped.
            switch (miMessage.getCommd()) {
                case 1://收到regId通知

                    String regId = miMessage.getRegId();
                    LogUtils.logInfo(LOG_TAG, "onReceive,regId=" + regId);
                    PushRegisterTask.register(regId);
                    break;
                case 10:
                    MainActivity.startNewTask(context);
                    break;
            }
            return;
        }

        // A msgType that matches none of the branches below is ignored without any feedback.
        if (intent.hasExtra("msgType")) {
            String msgType = intent.getStringExtra("msgType");
            //##############触发 打开聊天会话######################
            if ("11".equals(msgType)) {
                // hasDone stays false when toChatUser is absent or empty, and only that case shows
                // the "conversation not found" toast.
                boolean hasDone = false;
                if (intent.hasExtra("toChatUser")) {
                    String imUser = intent.getStringExtra("toChatUser");
                    if (!TextUtils.isEmpty(imUser)) {
                        hasDone = true;
                        MessageCenterLauncher.launchChatMessage(context, imUser);
                    }
                }
                if (!hasDone) {
                    ToastUtils.showLongToast(context, "没有找到该会话");
                }
            }
            //###################触发 更新IM列表################
            else if ("12".equals(msgType)) {
                // A missing or empty toChatUser only skips the reminder. The conversation sync and
                // both events below still run.
                String imUser = StringUtils.toSafeString(intent.getStringExtra("toChatUser"));
                if (!TextUtils.isEmpty(imUser)) {
                    ImRemindTask.enqueue(UserSession.getCurrentUser().getImAccount(), imUser);
                }
                //获取会话列表最新的数据
                List<Conversation> conversations = ChatCache.getConversations();
                // The same list instance feeds both the unread count and the UPDATE_CHAT_LIST
                // event, so it is synced once before either is built.
                ChatHelper.syncConversationInfo(conversations);
                //更新消息条数
                EventMessage eventMessage = new EventMessage();
                // The count is taken after the sync so the badge total matches the list posted
                // next.
                eventMessage.data = ChatHelper.countUnread(conversations);
                eventMessage.action = EventAction.UPDATE_IM_MESSAGE_COUNT;
                EventBus.getDefault().post(eventMessage);
                //更新IM列表数据
                EventMessage eventMessage2 = new EventMessage();
                eventMessage2.data = conversations;
                eventMessage2.action = EventAction.UPDATE_CHAT_LIST;
                EventBus.getDefault().post(eventMessage2);
            }
            //触发 识别图片
            else if ("13".equals(msgType)) {
                String imagePath = intent.getStringExtra("imagePath");
                if (!TextUtils.isEmpty(imagePath)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("imagePath", imagePath);
                    MiddleLoadingActivity.start(context, MiddleLoadingActivity.PageType.RecognizeXSZ, bundle);
                }
            }
            //触发 跳转违章列表
            else if ("14".equals(msgType)) {
                String shareId = intent.getStringExtra("shareId");
                if (!TextUtils.isEmpty(shareId)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("shareId", shareId);
                    MiddleLoadingActivity.start(context, MiddleLoadingActivity.PageType.ImGoToViolationList, bundle);
                }
            }
            else if ("15".equals(msgType)) {
                // Type 15 only queues the reminder. Unlike type 12, it posts no count or list
                // update.
                String imUser = StringUtils.toSafeString(intent.getStringExtra("toChatUser"));
                if (!TextUtils.isEmpty(imUser)) {
                    ImRemindTask.enqueue(UserSession.getCurrentUser().getImAccount(), imUser);
                }

            }
            //触发 跳转用户详情
            else if ("16".equals(msgType)) {
                // Type 16 opens the detail page even when url or toChatUserId is missing, passing
                // the values through as returned by toSafeString.
                String detailUrl = StringUtils.toSafeString(intent.getStringExtra("url"));
                String unitId = StringUtils.toSafeString(intent.getStringExtra("toChatUserId"));

                Bundle bundle = new Bundle();
                bundle.putString("userDetailUrl", detailUrl);
                bundle.putString("toChatUserId", unitId);
                MiddleLoadingActivity.start(context, MiddleLoadingActivity.PageType.ImGoToUserDetail, bundle);
            }
        }
    }


}
