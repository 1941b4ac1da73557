/*
 * Runs the store's network work off the main thread and keeps the locally cached store and
 * main-business list in step with the server. Each public async method uses the same AsyncTask
 * shape: onPreExecute calls callback.onStart, doInBackground calls ShopApi and writes StoreCache,
 * and onPostExecute shows a toast or posts an EventAction before handing a Result to
 * callback.onSuccess. onSuccess is called for failed requests too, so callers must check
 * Result.success. openStoreScreen chains refreshStore and then fetchStore to pick a screen. The
 * static hasOpenChannel flag and StoreCache are the state shared between calls.
 */
package com.cx580.paludina.functionModule.store.controller;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cx580.paludina.R;
import com.cx580.paludina.common.MainApplication;
import com.cx580.paludina.functionModule.notifyCenter.EventAction;
import com.cx580.paludina.functionModule.notifyCenter.NotifyHelper;
import com.cx580.paludina.functionModule.rpc.ServiceClient;
import com.cx580.paludina.functionModule.store.model.MainBusiness;
import com.cx580.paludina.functionModule.store.model.ShopApi;
import com.cx580.paludina.functionModule.store.model.Store;
import com.cx580.paludina.functionModule.store.model.StoreCache;
import com.cx580.paludina.functionModule.store.view.StoreDetailActivity;
import com.cx580.paludina.functionModule.store.view.StoreEditActivity;
import com.cx580.paludina.functionModule.userCenter.model.UserSession;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.LoadingCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.CastUtils;
import com.drarinor.applib.utils.GsonUtils;
import com.drarinor.applib.utils.ImageCacheUtil;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.network.NetWorkResponse;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every member is static, so callers use it without an instance, and all of them share the same
 * cache and flag.
 */
public class StoreController {
    // 标记是否开通渠道
    private static boolean hasOpenChannel;

    /**
     * 获取门店信息
     */
    public static void fetchStore(final LoadCallback callback) {
        Store store = StoreCache.getStore();
        // A full fetch runs only when the cache already holds a shopId. Otherwise the method
        // returns without calling onStart or onSuccess, so a caller waiting on the callback gets
        // no answer.
        if (TextUtils.isEmpty(store.shopId)) {
            return;
        }
        new AsyncTask<Void, Void, NetWorkResponse>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected NetWorkResponse doInBackground(Void... arg0) {
                // The request is keyed by the current user's id, not by the cached shopId; the
                // shopId check above only decides whether to fetch at all.
                NetWorkResponse response = ShopApi.fetchShopByUser(UserSession
                        .getCurrentUser().getUserId());
                Store store = null;
                if (response.isSuccess) {
                    store = GsonUtils.convertObject(response.bizData,
                            Store.class);
                }
                // 存入本地
                if (store == null) {
                    store = StoreCache.getStore();
                } else {
                    StoreCache.saveStore(store);
                }
                // bizData is replaced with the parsed Store so that onPostExecute can cast it back
                // on the main thread.
                response.bizData = store;
                return response;
            }

            @Override
            protected void onPostExecute(NetWorkResponse response) {
                super.onPostExecute(response);
                Result result = new Result();
                result.success = response.isSuccess;
                // message keeps the raw errorMsg. The system_busy fallback below is applied only
                // after this copy, so it affects only the toast.
                result.message = response.errorMsg;
                result.data = (Store) response.bizData;
                if (!response.isSuccess) {
                    if (TextUtils.isEmpty(response.errorMsg)) {
                        response.errorMsg = MainApplication.getStringRes(R.string.system_busy);
                    }
                    ToastUtils.showToastQuick(response.errorMsg);
                } else {
                    // STORE_INFO_CHANGE is posted only on success, so listeners reload only after
                    // the cache has been written with server data.
                    NotifyHelper.postAction(EventAction.STORE_INFO_CHANGE);
                }
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        }.execute();
    }

    /**
     * 打开投递中心
     */
    public static void openStoreScreen(final Activity activity) {
        if (!AppUtils.isActivityAlive(activity)) {
            return;
        }
        // Two steps: a light refresh decides whether a shop exists, and only then is the full
        // store fetched. If the refresh fails, no screen is opened.
        StoreController.refreshStore(new LoadingCallback(activity) {

            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                Result result = (Result) data;
                Store store = (Store) result.data;
                if (!result.success) {
                    return;
                }
                // No shopId after the refresh means the edit screen opens for creation. For
                // example, when the partial fetch returned no data, the cache now holds a null
                // shopId, so this branch launches StoreEditActivity.
                if (TextUtils.isEmpty(store.shopId)) {
                    StoreEditActivity.launch(activity, store);
                } else {
                    StoreController.fetchStore(new LoadingCallback(activity) {

                        @Override
                        public void onSuccess(Object data) {
                            super.onSuccess(data);
                            // The activity is checked again because it may have closed while the
                            // second request was running.
                            if (!AppUtils.isActivityAlive(activity)) {
                                return;
                            }
                            Result result = (Result) data;
                            if (!result.success) {
                                return;
                            }
                            Store store = (Store) result.data;
                            // A store that is null or still being edited goes to the edit screen;
                            // only a complete store opens the detail screen.
                            if (store == null || store.isOnEdit()) {
                                StoreEditActivity.launch(activity, store);
                            } else {
                                StoreDetailActivity.start(activity, store);
                            }
                        }

                    });
                }
            }

        });
    }

    /**
     * 存储门店信息
     */
    public static void saveStore(final Store store,
                                 final boolean hasOpenAfterEdit, final LoadingCallback callback) {
        // A null store returns at once and the callback is never called.
        if (store == null) {
            return;
        }
        new AsyncTask<Void, Void, NetWorkResponse>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected NetWorkResponse doInBackground(Void... params) {
                NetWorkResponse response;
                // An empty shopId means a new shop, created with addShop. Any other value takes
                // the edit path, which first sets the shop to the status the comment below calls
                // closed and only then sends the update.
                if (TextUtils.isEmpty(store.shopId)) {
                    // 新建
                    response = ShopApi.addShop(store);
                } else {
                    // 修改
                    response = ShopApi.operateShop(store.shopId, "-1");
                    if (response.isSuccess) {
                        // 修改成功后，状态为关闭状态
                        store.status = "-1";
                        // The closed status reaches the cache before updateShop runs, so the cache
                        // shows it as closed even if that update then fails. If the close call
                        // itself fails, updateShop is skipped and the close failure is reported.
                        StoreCache.saveStore(store);
                        response = ShopApi.updateShop(store);
                    }
                }

                if (response.isSuccess) {
                    // A new shop has no id until the server returns one in the response map under
                    // shopId. Saving is treated as failed when that id is missing, even though the
                    // request itself succeeded.
                    if (TextUtils.isEmpty(store.shopId)) {
                        Map<String, String> dict = GsonUtils.convertObject(
                                response.bizData,
                                new TypeToken<Map<String, String>>() {
                                }.getType());
                        String newShopId = (dict != null) ? StringUtils.toSafeString(dict
                                .get("shopId")) : "";
                        if (TextUtils.isEmpty(newShopId)) {
                            response.isSuccess = false;
                            response.errorMsg = "保存失败";
                        } else {
                            // The id is written into the caller's own Store instance, so the
                            // object the caller passed in now carries the new shopId.
                            store.shopId = newShopId;
                        }
                    }
                    if (response.isSuccess) {
                        // The cache is written only after a new shop has its id, so it never
                        // stores a created shop without a shopId.
                        StoreCache.saveStore(store);
                    }
                    // 修改后，是否放开营业
                    if (response.isSuccess && hasOpenAfterEdit) {
                        // With hasOpenAfterEdit, the shop is reopened after saving. The final
                        // result takes the reopen outcome: for example, when the save succeeds but
                        // the reopen fails, the callback gets success false and the reopen's
                        // message, while the saved store stays cached.
                        NetWorkResponse openRet = ShopApi.operateShop(
                                store.shopId, "0");
                        // 打开成功存入缓存
                        if (openRet.isSuccess) {
                            store.status = "0";
                            StoreCache.saveStore(store);
                        }
                        response.errorMsg = openRet.errorMsg;
                        response.isSuccess = openRet.isSuccess;
                    }
                }

                // Any failure without a server message gets the net_error text, so the toast is
                // never blank.
                if (!response.isSuccess && TextUtils.isEmpty(response.errorMsg)) {
                    response.errorMsg = MainApplication.getStringRes(R.string.net_error);
                }

                Result _result = new Result();
                _result.success = response.isSuccess;
                _result.message = response.errorMsg;
                // bizData becomes a Result holding only success and message; no store is passed
                // back, so callers read the updated store from the cache.
                response.bizData = _result;
                return response;
            }

            @Override
            protected void onPostExecute(NetWorkResponse response) {
                super.onPostExecute(response);
                if (response.isSuccess) {
                    NotifyHelper.postAction(EventAction.STORE_INFO_CHANGE);
                } else {
                    ToastUtils.showToast(response.errorMsg);
                }
                if (callback != null) {
                    callback.onSuccess(response.bizData);
                }
            }
        }.execute();
    }

    /**
     * 修改门店的状态
     */
    public static void updateStoreStatus(final String status, final LoadCallback callback) {
        // An empty status returns without calling the callback.
        if (TextUtils.isEmpty(status)) {
            return;
        }

        new AsyncTask<Void, Void, NetWorkResponse>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected NetWorkResponse doInBackground(Void... params) {
                Store store = StoreCache.getStore();
                // The change targets the cached store's shopId, and that value is not checked
                // here.
                NetWorkResponse response = ShopApi.operateShop(store.shopId,
                        status);
                // The cached status changes only when the server accepted the new status.
                if (response.isSuccess) {
                    store.status = status;
                    StoreCache.saveStore(store);
                }

                Result _result = new Result();
                _result.success = response.isSuccess;
                _result.message = response.errorMsg;
                response.bizData = _result;
                return response;
            }

            @Override
            protected void onPostExecute(NetWorkResponse response) {
                super.onPostExecute(response);
                if (callback != null) {
                    // The callback runs before the failure toast is shown.
                    callback.onSuccess(response.bizData);
                }
                if (!response.isSuccess) {
                    ToastUtils.showToast(MainApplication.getInstance(),
                            response.errorMsg);
                }
            }

        }.execute();
    }

    /**
     * 加载图片
     */
    public static Result loadImage(String imagePath) {
        // Unlike the other methods, this runs synchronously on the caller's thread: the file is
        // read as Base64 and sent through ServiceClient, and the bizData the client returns is
        // cast to a Result.
        NetWorkResponse response = ServiceClient.request(ImageCacheUtil.readFileAsBase64(imagePath));
        return (Result) response.bizData;
    }

    /**
     * 加载缩略图
     */
    public static Result loadThumbnail(String imagePath) {
        // Same flow as loadImage, but "200x200" is passed as an extra request parameter.
        NetWorkResponse response = ServiceClient.requestWithParam(ImageCacheUtil.readFileAsBase64(imagePath),
                "200x200");
        return (Result) response.bizData;
    }

    /**
     * 获取当前缓存的门店
     */
    public static Store getCurrentStore() {
        // Returns StoreCache's store directly, so callers see the same cached data every other
        // method reads and writes.
        return StoreCache.getStore();
    }

    /**
     * 刷新门店信息
     */
    public static void refreshStore(final LoadCallback callback) {
        new AsyncTask<Void, Void, NetWorkResponse>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected NetWorkResponse doInBackground(Void... arg0) {
                NetWorkResponse response = new NetWorkResponse();
                // The cached store is read before the request so that the partial fields can be
                // copied onto it.
                Store cacheStore = StoreCache.getStore();
                response = ShopApi.fetchPartShop();
                if (response.isSuccess) {
                    Store store = GsonUtils.convertObject(response.bizData,
                            Store.class);
                    // Only id, name and status are copied from the partial response onto the
                    // cached store. Every other cached field is kept, and on failure result.data
                    // is still the cached store. No data means the user has no shop yet.
                    if (store == null) {
                        store = new Store();
                    }
                    // For example, a cached store with a full set of fields that receives a reply
                    // with a new name keeps every other field and changes only its id, name and
                    // status.
                    cacheStore.shopId = store.shopId;
                    cacheStore.name = store.name;
                    cacheStore.status = store.status;
                    StoreCache.saveStore(cacheStore);
                }
                Result result = new Result();
                result.success = response.isSuccess;
                result.message = response.errorMsg;
                result.data = cacheStore;
                response.bizData = result;
                return response;
            }

            @Override
            protected void onPostExecute(NetWorkResponse response) {
                super.onPostExecute(response);
                // Success posts STORE_INFO_CHANGE so listeners reload from the cache; failure
                // shows the message instead. The callback runs in both cases.
                if (response.isSuccess) {
                    NotifyHelper.postAction(EventAction.STORE_INFO_CHANGE);
                } else {
                    ToastUtils.showToast(response.errorMsg);
                }
                if (callback != null) {
                    callback.onSuccess(response.bizData);
                }
            }
        }.execute();
    }

    /**
     * 判断是否开通了渠道
     */
    public static void checkChannelOpen(boolean forceRefresh, final LoadCallback callback) {
        LogUtils.logDebug("StoreVC", "checkShopHasOpenOnChannel");
        Store store = StoreController.getCurrentStore();
        // Without a shopId the answer is false. This path returns a successful Result
        // synchronously, sends no request and never calls onStart.
        if (TextUtils.isEmpty(store.shopId)) {
            Result result = new Result();
            result.success = true;
            result.data = false;
            if (callback != null) {
                callback.onSuccess(result);
            }
            return;
        }

        // Only a cached true is reused. For example, after one call has seen a channel count of 2,
        // later calls with forceRefresh false return true right away, while a cached false always
        // goes back to the server.
        if (!forceRefresh && hasOpenChannel) {
            Result result = new Result();
            result.success = true;
            result.data = hasOpenChannel;
            if (callback != null) {
                callback.onSuccess(result);
            }
            return;
        }

        new AsyncTask<Void, Void, Result>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected Result doInBackground(Void... arg0) {
                NetWorkResponse response = ShopApi.fetchChannelList();
                if (response.isSuccess) {
                    // The count is turned into a string, then a double, then an int, so a value
                    // such as 3.0 becomes 3. A value that cannot be parsed falls back to the 0
                    // passed to castDouble, which means no channel.
                    Map<String, Integer> dict = (Map<String, Integer>) response.bizData;
                    String channelCount = (dict != null) ? StringUtils.toSafeString(dict.get("shopChannelCount")) : "";
                    int channelCountInt = (int) CastUtils.castDouble(channelCount, 0);
                    hasOpenChannel = channelCountInt > 0;
                } else {
                    // A failed request resets the flag so that a stale true is not reused later.
                    hasOpenChannel = false;
                }
                Result result = new Result();
                result.success = response.isSuccess;
                result.message = response.errorMsg;
                result.data = hasOpenChannel;
                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                super.onPostExecute(result);
                // The failure toast is shown first, and the callback is still called with success
                // false.
                if (!result.success) {
                    ToastUtils.showToastQuick(result.message);
                }

                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

        }.execute();
    }

    /**
     * 门店主营商品
     */
    public static void loadMainBusiness(final LoadCallback callback) {
        new AsyncTask<Void, Void, Result>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected Result doInBackground(Void... params) {
                NetWorkResponse response = ShopApi.fetchShopProductList();
                List<MainBusiness> mainProducts = null;
                if (response.isSuccess) {
                    // The shop's own list is tried first. If it parses to null, the default list
                    // is requested, and its response then decides success and message.
                    mainProducts = GsonUtils.convertObject(response.bizData, new TypeToken<List<MainBusiness>>() {
                    }.getType());
                    if (mainProducts == null) {
                        response = ShopApi.fetchDefaultShopProductList();
                        if (response.isSuccess) {
                            mainProducts = GsonUtils.convertObject(response.bizData, new TypeToken<List<MainBusiness>>() {
                            }.getType());
                        }
                        // When the default list is also unavailable, an empty list is used, so a
                        // successful first request never passes null data. When the first request
                        // fails, data stays null and no fallback is tried.
                        if (mainProducts == null) {
                            mainProducts = new ArrayList<MainBusiness>();
                        }
                    } else {
                        // Only the shop's own list is cached; a default list is never written to
                        // StoreCache.
                        StoreCache.saveBusinesses(mainProducts);
                    }
                }

                Result result = new Result();
                result.success = response.isSuccess;
                result.message = response.errorMsg;
                result.data = mainProducts;
                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                super.onPostExecute(result);
                if (result.success) {
                    // A successful load posts the same event as the save methods, so the same
                    // listeners react to both.
                    NotifyHelper.postAction(EventAction.SAVE_SHOP_MAIN_BUSINESS_SUCCESS);
                } else {
                    ToastUtils.showToastQuick(result.message);
                }
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        }.execute();
    }

    /**
     * 保存门店主营商品
     */
    public static void saveMainBusiness(final List<MainBusiness> mainBusinessList, final LoadCallback callback) {
        new AsyncTask<Void, Void, Result>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected Result doInBackground(Void... params) {
                // The list goes to the server in full and is cached unchanged only on success.
                // result.data passes the raw bizData through without parsing.
                NetWorkResponse response = ShopApi.editShopProducts(mainBusinessList);
                Result result = new Result();
                result.success = response.isSuccess;
                result.message = response.errorMsg;
                result.data = response.bizData;
                if (response.isSuccess) {
                    StoreCache.saveBusinesses(mainBusinessList);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                super.onPostExecute(result);
                if (result.success) {
                    NotifyHelper.postAction(EventAction.SAVE_SHOP_MAIN_BUSINESS_SUCCESS);
                } else {
                    ToastUtils.showToastQuick(result.message);
                }
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        }.execute();
    }

    /**
     * 门店主营商品
     */
    public static void updateMainBusiness(final List<MainBusiness> mainProducts, final LoadCallback callback) {
        // A null list returns without calling the callback.
        if (mainProducts == null) {
            return;
        }
        new AsyncTask<Void, Void, Result>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected Result doInBackground(Void... params) {
                // This call adds products through addShopProducts and does not touch StoreCache.
                // The Result has no data, only success and message.
                NetWorkResponse response = ShopApi.addShopProducts(mainProducts);
                Result result = new Result();
                result.success = response.isSuccess;
                result.message = response.errorMsg;
                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                super.onPostExecute(result);
                // Success posts the same event as saveMainBusiness, so listeners cannot tell an
                // add from an edit.
                if (result.success) {
                    NotifyHelper.postAction(EventAction.SAVE_SHOP_MAIN_BUSINESS_SUCCESS);
                } else {
                    ToastUtils.showToastQuick(result.message);
                }
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        }.execute();
    }
}
