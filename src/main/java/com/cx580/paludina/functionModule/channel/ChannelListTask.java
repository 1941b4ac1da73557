/*
 * Background task that fetches the channel list and hands it back on the UI thread. fetchChannels
 * runs off the main thread: it copies the success flag and error message into a ListData and
 * converts the "channelList" entry of the response body into Channel objects. deliverResult then
 * shows the error as a toast on failure and passes the whole ListData to the LoadCallback, whose
 * onStart fires before the request begins.
 */
package com.cx580.paludina.functionModule.channel;

import android.os.AsyncTask;

import com.drarinor.applib.callback.ListData;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.utils.GsonUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.network.NetWorkResponse;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

public class ChannelListTask extends AsyncTask<Void, Void, ListData<Channel>> {
    private LoadCallback callback;

    public ChannelListTask(LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (callback != null)
            callback.onStart();
    }

    @Override
    protected ListData<Channel> doInBackground(Void... voids) {
        return fetchChannels(voids);
    }

    protected ListData<Channel> fetchChannels(Void... params) {

        // 网络请求
        NetWorkResponse response = ChannelApi.getChannelList();

        // construct ListData
        ListData<Channel> listData = new ListData();
        listData.loaded = response.isSuccess;
        listData.message = response.errorMsg;
        Object obj;
        // A missing body, or one that is not a map, leaves obj null, and null is still handed to
        // the converter.
        if (response.bizData != null) {
            try {
                // channels
                obj = ((Map) response.bizData).get("channelList");
            } catch (Exception e) {
                LogUtils.logError("", e);
                obj = null;
            }
        } else {
            obj = null;
        }
        TypeToken<List<Channel>> typeToken = new TypeToken<List<Channel>>() {
        };
        listData.setItems((List<Channel>) GsonUtils.convertObject(obj, typeToken.getType()));

        return listData;
    }

    protected void deliverResult(ListData<Channel> listData) {
        // This calls AsyncTask's own onPostExecute, not this class's override, so there is no loop
        // back into deliverResult.
        super.onPostExecute(listData);

        if (!listData.loaded) {
            ToastUtils.showToastQuick(listData.message);
        }

        if (callback != null)
            callback.onSuccess(listData);
    }

    @Override
    protected void onPostExecute(ListData<Channel> listData) {
        deliverResult(listData);
    }
}
