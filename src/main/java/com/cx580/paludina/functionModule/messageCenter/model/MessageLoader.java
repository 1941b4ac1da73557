/*
 * Runs two one-shot server calls on AsyncTasks and reports back through a LoadCallback.
 * loadMessageList fetches and converts the message list the same way MessageListTask does, but
 * posts no EventBus event, so only the callback sees the data. markMessagesRead sends the update
 * request and passes the raw response body on inside a Result. In both, onStart fires on the UI
 * thread before the call, and a failure shows the server's error text as a toast. onSuccess is
 * then called whether or not the call succeeded.
 */
package com.cx580.paludina.functionModule.messageCenter.model;

import android.os.AsyncTask;

import com.drarinor.applib.callback.ListData;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.utils.GsonUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.network.NetWorkResponse;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageLoader {

    public static void loadMessageList(final LoadCallback listener) {
        // A new anonymous task is built per call, so each call reports to its own listener.
        new AsyncTask<Void, Void, ListData<Message>>() {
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
                    Map<String, Object> map = (Map<String, Object>) response.bizData;
                    // A missing "messageList" key or a null conversion result ends as an empty
                    // list, never null.
                    Object messageListObject = map.get("messageList");
                    messages = (List<Message>) GsonUtils.convertObject(messageListObject, new TypeToken<List<Message>>() {
                    }.getType());
                }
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

                if (!result.loaded) {
                    ToastUtils.showToastQuick(result.message);
                }
                // Called after the toast on failure too; check result.loaded before using items.
                if (listener != null) {
                    listener.onSuccess(result);
                }
            }
        }.execute();
    }

    public static void markMessagesRead(final LoadCallback listener) {
        new AsyncTask<Void, Void, Result>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            protected Result doInBackground(Void... params) {
                NetWorkResponse response = MessageApi.updateMessageInfo();
                Result result = new Result();
                result.success = response.isSuccess;
                result.message = response.errorMsg;
                // data holds bizData as returned, with no conversion, so the listener must cast it
                // to whatever shape the service sends.
                result.data = response.bizData;
                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                handleUpdateResult(result);
            }

            protected void handleUpdateResult(Result result) {
                super.onPostExecute(result);

                if (!result.success) {
                    ToastUtils.showToastQuick(result.message);
                }
                // onSuccess also receives failed results; check result.success first.
                if (listener != null) {
                    listener.onSuccess(result);
                }
            }
        }.execute();
    }
}
