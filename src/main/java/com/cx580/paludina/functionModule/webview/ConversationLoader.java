/*
 * Fetches a customer conversation for an account on a background thread and reports it through a
 * LoadCallback. onStart fires before the request. The network call and JSON conversion run off the
 * UI thread. onSuccess then receives the converted Conversation, completed with the current user's
 * IM account and password, or null. A null callback is allowed, and every hook is then skipped.
 */
package com.cx580.paludina.functionModule.webview;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.cx580.paludina.functionModule.easeChat.model.ChatApi;
import com.cx580.paludina.functionModule.easeChat.model.Conversation;
import com.cx580.paludina.functionModule.userCenter.model.UserSession;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.utils.GsonUtils;
import com.drarinor.network.NetWorkResponse;

public class ConversationLoader {
    public static void loadConversation(final String accountId, final LoadCallback callback) {
        // An empty or null account id skips the request: onSuccess(null) is called at once, and
        // onStart is never called.
        if (TextUtils.isEmpty(accountId)) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }
        new AsyncTask<Void, Void, NetWorkResponse>() {
            @Override
            protected NetWorkResponse doInBackground(Void... params) {
                return fetchConversation(params);
            }
            protected void onPostExecute(NetWorkResponse netResult) {
                deliverResult(netResult);
            }
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }
            NetWorkResponse fetchConversation(Void... params) {
                NetWorkResponse netResult = ChatApi.getCustomerInfo(accountId);
                Conversation customer = GsonUtils.convertObject(netResult.bizData, Conversation.class);
                if (customer != null) {
                    customer.imAccount = UserSession.getCurrentUser().getImAccount();
                    customer.imPassword = UserSession.getCurrentUser().getImPassword();
                }
                // bizData is replaced by the converted object, so onSuccess sees a Conversation or
                // null, never the raw payload.
                netResult.bizData = customer;
                return netResult;
            }
            void deliverResult(NetWorkResponse netResult) {
                super.onPostExecute(netResult);
                if (callback != null) {
                    callback.onSuccess(netResult.bizData);
                }
            }
        }.execute();
    }
}
