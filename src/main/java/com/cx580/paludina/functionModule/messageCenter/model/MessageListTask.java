/*
 * Fetches the message list once in the background and reports it three ways: a toast on failure,
 * an EventBus post on success, and the optional LoadCallback in every case. onPreExecute calls
 * onStart on the UI thread. doInBackground calls the list service and converts the "messageList"
 * entry of the response body into Message objects, and onPostExecute hands the result to
 * onMessagesLoaded. Each start call builds a new task, since an AsyncTask instance can execute
 * only once.
 */
package com.cx580.paludina.functionModule.messageCenter.model;

import android.os.AsyncTask;

import com.cx580.paludina.functionModule.notifyCenter.EventAction;
import com.cx580.paludina.functionModule.notifyCenter.EventMessage;
import com.drarinor.applib.callback.ListData;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.utils.GsonUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.network.NetWorkResponse;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageListTask extends AsyncTask<Void, Void, ListData<Message>> {
    private LoadCallback listener = null;

    public MessageListTask(LoadCallback listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    protected ListData<Message> doInBackground(Void... params) {
        NetWorkResponse response = MessageApi.getMessageList();
        List<Message> messages = null;
        if (response != null && response.bizData != null) {
            // bizData must be a Map keyed by field name; for {"messageList": [{...}, {...}]} the
            // Gson conversion yields two Message objects.
            Map<String, Object> map = (Map<String, Object>) response.bizData;
            Object messageListObject = map.get("messageList");
            messages = (List<Message>) GsonUtils.convertObject(messageListObject, new TypeToken<List<Message>>() {
            }.getType());
        }
        // A missing body or a null conversion result becomes an empty list, so items handed on are
        // never null.
        if (messages == null) {
            messages = new ArrayList<>();
        }

        ListData<Message> result = new ListData<>();
        result.items = messages;
        result.loaded = response.isSuccess;
        result.message = response.errorMsg;
        return result;
    }

    @Override
    protected void onPostExecute(ListData<Message> result) {
        onMessagesLoaded(result);
    }

    protected void onMessagesLoaded(ListData<Message> result) {
        super.onPostExecute(result);
        if (result.loaded) {
            EventMessage message = new EventMessage();
            message.action = EventAction.GET_MESSAGE_LIST_SUCCESS;
            message.data = result.items;
            EventBus.getDefault().post(message);
        } else {
            ToastUtils.showToastQuick(result.message);
        }
        if (listener != null) {
            // onSuccess runs even when loading failed, so callers must check result.loaded.
            listener.onSuccess(result);
        }
    }

    /**
     * Without a listener, results reach only EventBus subscribers and the failure toast.
     */
    public static void start() {
        new MessageListTask(null).execute();
    }

    public static void start(LoadCallback listener) {
        new MessageListTask(listener).execute();
    }
}
