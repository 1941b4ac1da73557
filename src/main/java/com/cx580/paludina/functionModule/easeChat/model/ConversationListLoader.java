/*
 * Loads the signed-in user's chat conversation list off the UI thread and hands it back on the UI
 * thread. A successful request parses the "chatList" array, sets the current user's IM account and
 * password on each conversation, and stores the list in ChatCache. A failed request falls back to
 * the cached list. Every finished load posts the unread count over EventBus before the optional
 * callback runs. A static loading flag is set in onPreExecute and cleared at the end of
 * deliverResult, so the two static entry points do not start a second load while one is in flight.
 */
package com.cx580.paludina.functionModule.easeChat.model;

import android.os.AsyncTask;

import com.cx580.paludina.functionModule.notifyCenter.EventAction;
import com.cx580.paludina.functionModule.notifyCenter.EventMessage;
import com.cx580.paludina.functionModule.userCenter.model.UserSession;
import com.drarinor.applib.callback.ListData;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.utils.GsonUtils;
import com.drarinor.network.NetWorkResponse;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 消息列表的加载会话的任务
 */
public class ConversationListLoader extends AsyncTask<Void, Void, NetWorkResponse> {
    private LoadCallback listener;
    /**
     * Starts empty, so a successful response whose body converts to null still delivers an empty
     * list; it becomes null only when "chatList" itself converts to null.
     */
    List<Conversation> conversations = new ArrayList<>();
    /**
     * Shared by all instances. It is true from onPreExecute until deliverResult finishes, and both
     * static entry points check it.
     */
    public static boolean loading = false;

    protected NetWorkResponse fetchConversations(Void... params) {
        NetWorkResponse response=ChatApi.getChatList(UserSession.getCurrentUser().getUserId());
        if (response.isSuccess){
            Map<String,Object> body=GsonUtils.convertObject(response.bizData, new TypeToken<Map<String, Object>>(){}.getType());
            if (body!=null) {
                conversations= GsonUtils.convertObject(body.get("chatList"), new TypeToken<List<Conversation>>(){}.getType());

                if (conversations!=null){
                    ChatHelper.syncConversationInfo(conversations);
                    for (Conversation conversation : conversations) {
                        conversation.imPassword=UserSession.getCurrentUser().getImPassword();
                        conversation.imAccount=UserSession.getCurrentUser().getImAccount();
                    }
                    ChatCache.saveConversations(conversations);
                }
            }
        }else{
            // On a failed request the cached list is used, so callers can still see items while
            // loaded is false.
            conversations=ChatCache.getConversations();
        }
        return response;
    }

    protected void deliverResult(NetWorkResponse response){
        super.onPostExecute(response);
        // Covers a null conversion or a null cache, so the unread count and the callback never
        // receive null.
        if (conversations==null){
            conversations= new ArrayList<Conversation>();
        }
        EventMessage eventMessage=new EventMessage();
        eventMessage.action=EventAction.UPDATE_IM_MESSAGE_COUNT;
        eventMessage.data=ChatHelper.countUnread(conversations);
        EventBus.getDefault().post(eventMessage);
        if (listener!=null){
            ListData result=new ListData<>();
            result.message=response.errorMsg;
            // loaded reflects only the network result: after a cache fallback it is false even
            // though items holds cached conversations.
            result.loaded=response.isSuccess;
            result.items=conversations;
            listener.onSuccess(result);
        }
        loading=false;

    }

  protected void onPreExecute() {
        super.onPreExecute();
        if (listener!=null){
            listener.onStart();
        }
        loading=true;
    }

    //后台线程
    @Override
    protected NetWorkResponse doInBackground(Void... voids) {
        return fetchConversations(voids);
    }

   //ui线程
    @Override
    protected void onPostExecute(NetWorkResponse restResponse) {
        deliverResult(restResponse);
    }



    public static void loadConversations(LoadCallback listener){
        if(listener==null){
            return;
        }
        // A call made while a load is running is dropped rather than queued, so its listener never
        // hears back.
        if(!loading){
            new ConversationListLoader(listener).execute();
        }
    }

    /**
     * 静默加载
     */
    public static void loadConversationsSilently(){
        if(!loading){
            new ConversationListLoader().execute();
        }
    }

    public ConversationListLoader(){}
    public ConversationListLoader(LoadCallback listener){
        this.listener=listener;
    }

}
