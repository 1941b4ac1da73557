/*
 * Fetches the shop channel statuses in the background and reduces them to a count of open stores.
 * The "shopList" entry of the response is parsed into Channel objects in the same way as in
 * ChannelListTask. On the UI thread, the count of entries with status "1" is written to the cached
 * Store's hasOpenCount and saved, and the LoadCallback receives that count as an Integer.
 * countOpenStores is the entry point that creates and runs the task.
 */
package com.cx580.paludina.functionModule.channel;

import android.os.AsyncTask;

import com.cx580.paludina.functionModule.store.model.Store;
import com.cx580.paludina.functionModule.store.model.StoreCache;
import com.drarinor.applib.callback.ListData;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.utils.GsonUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.network.NetWorkResponse;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

public class ShopChannelCountTask extends AsyncTask<Void, Void, ListData<Channel>> {
    private LoadCallback callback;

    public ShopChannelCountTask(LoadCallback callback) {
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
        return fetchShopList(voids);
    }

    protected ListData<Channel> fetchShopList(Void... params) {

        // 网络请求
        NetWorkResponse response = ChannelApi.getShopChannelStatus();

        // construct ListData
        ListData<Channel> listData = new ListData();
        listData.loaded = response.isSuccess;
        listData.message = response.errorMsg;
        Object obj;
        if (response.bizData != null) {
            try {
                // channels
                obj = ((Map) response.bizData).get("shopList");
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
        super.onPostExecute(listData);

        if (!listData.loaded) {
            ToastUtils.showToastQuick(listData.message);
        }

        // The count stays 0 when the load failed or no items came back, and in that case the
        // cached Store is not touched; for statuses "1", "0", "1" the count is 2.
        int openCount = 0;
        // 更新本地店铺表
        if (listData.loaded && listData.items != null) {

            for (Channel channel : listData.items) {
                if (channel.isOpenStore())
                    openCount++;
            }
            // The store is read, changed and saved back, so its other fields keep their cached
            // values.
            Store store = StoreCache.getStore();
            store.hasOpenCount = openCount;
            StoreCache.saveStore(store);

        }

        if (callback != null)
            callback.onSuccess(Integer.valueOf(openCount));
    }

    @Override
    protected void onPostExecute(ListData<Channel> listData) {
        deliverResult(listData);
    }

    public static void countOpenStores(LoadCallback callback) {
        new ShopChannelCountTask(callback).execute();
    }
}
