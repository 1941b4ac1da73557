/*
 * Loads the home screen's order income, service menus and wallet, plus a combined
 * wallet-and-income result. Each async loader calls onStart on the UI thread, does its network
 * work in doInBackground and delivers a value through onSuccess. The background helpers
 * fetchOrderIncome and fetchWallet write a successful result to its cache and fall back to the
 * cached value when the request fails or parses to null. loadWalletAndIncome runs those two
 * helpers one after the other on one background thread. loadHomeSummary makes no request; it reads
 * the caches on the caller's thread and returns at once.
 */
package com.cx580.paludina.functionModule.launch.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.annotation.WorkerThread;

import com.cx580.paludina.prefs.AppPreferences;
import com.cx580.paludina.functionModule.launch.model.LaunchApi;
import com.cx580.paludina.functionModule.launch.model.ServiceMenu;
import com.cx580.paludina.functionModule.launch.model.ServiceMenuCache;
import com.cx580.paludina.functionModule.order.model.OrderCache;
import com.cx580.paludina.functionModule.order.model.OrderService;
import com.cx580.paludina.functionModule.order.model.OrderTotalIncome;
import com.cx580.paludina.functionModule.userCenter.model.UserApi;
import com.cx580.paludina.functionModule.userCenter.model.UserSession;
import com.cx580.paludina.functionModule.userCenter.model.Wallet;
import com.drarinor.applib.callback.Callback;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.manager.AlertDialogManager;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.network.NetWorkResponse;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeDataLoader {

    public static void loadOrderIncome(LoadCallback callback) {
        // With no callback nothing would consume the result, so no request is started at all.
        if (callback == null) {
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
                return fetchOrderIncome();
            }

            @Override
            protected void onPostExecute(NetWorkResponse response) {
                super.onPostExecute(response);
                if (callback != null) {
                    // The value is always the OrderTotalIncome chosen by fetchOrderIncome and is
                    // never null there; the response's isSuccess and errorMsg are not passed on.
                    callback.onSuccess(response.bizData);
                }
            }
        }.execute();
    }

    /**
     * Runs on the background thread and needs a logged-in user, since getCurrentUser() is
     * dereferenced. The result is the server income if the request succeeded and parsed, else the
     * cached income, else a new empty OrderTotalIncome. That value overwrites response.bizData,
     * while isSuccess and errorMsg from the network call are kept.
     */
    private static NetWorkResponse fetchOrderIncome() {
        NetWorkResponse response = OrderService.fetchTotal(UserSession.getCurrentUser().getUserId());
        OrderTotalIncome income = null;
        if (response.isSuccess) {
            income = response.getBizData(OrderTotalIncome.class);
            OrderCache.saveIncome(income);
        }
        if (income == null) {
            income = OrderCache.loadIncome();
        }
        response.bizData = (income == null ? new OrderTotalIncome() : income);
        return response;
    }

    public static void loadMenuList(LoadCallback callback) {
        // 根据缓存时间获取菜单列表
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
                // Sends the time stored under "cache_time_tab1_menu_list", so the server can
                // answer with an updateFlag instead of always sending the full list.
                NetWorkResponse response = LaunchApi.fetchMenuList(AppPreferences.getCacheTime("cache_time_tab1_menu_list"));
                List<ServiceMenu> menuList = null;
                if(response.isSuccess){
                    Map<String, Object> bizMapData = response.getBizData(new TypeToken<Map<String, Object>>(){}.getType());
                    if(bizMapData != null){
                        // 更新缓存时间
                        String updateCacheTime = StringUtils.toSafeString(bizMapData.get("updateTime"));
                        // The new time is stored whenever the body parses, even when updateFlag is
                        // not "1", so the next request carries it.
                        AppPreferences.setCacheTime("cache_time_tab1_menu_list", updateCacheTime);
                        String updateFlag = StringUtils.toSafeString(bizMapData.get("updateFlag"));
                        if("1".equals(updateFlag)){ //1 表示拉取数据 0 表示只更新时间
                            menuList = response.parseCollectionsData(bizMapData.get("menuList"), new TypeToken<List<ServiceMenu>>(){}.getType());
                            ServiceMenuCache.saveMenus(menuList);
                        }
                    }
                }
                // This covers a failed request, a time-only answer and an empty list. For example,
                // updateFlag "0" leaves menuList null, so the cached menus are returned. An empty
                // list sent with flag "1" is still saved before this fallback runs.
                if(menuList == null || menuList.size() < 1){  // 为空时直接从缓存中获取菜单集合
                    menuList = ServiceMenuCache.getMenus();
                }

                // Replacing bizData means onSuccess receives the menu list, not the raw response
                // map.
                response.bizData = menuList;
                return response;
            }

            @Override
            protected void onPostExecute(NetWorkResponse response) {
                super.onPostExecute(response);
                if (callback != null) {
                    callback.onSuccess(response.bizData);
                }
            }
        }.execute();
    }


    /**
     * Unlike the other loaders here, this one wraps the wallet in a Result, so callers see
     * isSuccess and can tell a fresh wallet from a session fallback.
     */
    public static void loadWallet(LoadCallback callback) {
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
                return fetchWallet();
            }

            @Override
            protected void onPostExecute(NetWorkResponse response) {
                super.onPostExecute(response);
                if (callback != null) {
                    Result res = new Result();
                    res.success = response.isSuccess;
                    res.data = (Wallet) response.bizData;
                    callback.onSuccess(res);
                }
            }
        }.execute();
    }

    /**
     * 获取用户钱包信息
     */
    @WorkerThread
    private static NetWorkResponse fetchWallet(){
        // Follows the same pattern as fetchOrderIncome but has no empty default. bizData ends up
        // null when the request fails and UserSession holds no wallet.
        NetWorkResponse response = UserApi.viewWallet();
        Wallet wallet = null;
        if(response.isSuccess){
            wallet = response.getBizData(Wallet.class);
            UserSession.setWallet(wallet);
        }
        if(wallet == null){
            wallet = UserSession.getWallet();
        }
        response.bizData = wallet;
        return response;
    }


    /**
     * 加载钱包和收入
     *
     * @param callback
     */
    public static void loadWalletAndIncome(LoadCallback callback) {
        // Result.data is a list with the wallet at index 0. Income sits at index 1 only when the
        // wallet request succeeded.
        new AsyncTask<Void, Void, Result<List<Object>>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected Result<List<Object>> doInBackground(Void... params) {
                List<Object> resultList = new ArrayList();
                NetWorkResponse walletResponse = fetchWallet();
                resultList.add(0, walletResponse.bizData);

                Result<List<Object>> res = new Result<>();
                // Income is fetched only after the wallet succeeds. If the wallet fails, the list
                // holds one element and the result has success false with the wallet's errorMsg.
                // If the wallet succeeds and income fails, the list holds two elements and carries
                // income's success false and message.
                if(walletResponse.isSuccess){
                    NetWorkResponse totalIncomeResponse = fetchOrderIncome();
                    resultList.add(1, totalIncomeResponse.bizData);

                    res.success = totalIncomeResponse.isSuccess;
                    res.message = totalIncomeResponse.errorMsg;
                }else{
                    res.success = false;
                    res.message = walletResponse.errorMsg;
                }
                res.data = resultList;
                return res;
            }

            @Override
            protected void onPostExecute(Result res) {
                super.onPostExecute(res);
                // The failing request's message is toasted, but the callback still runs with the
                // fallback data.
                if (!res.success) {
                    ToastUtils.showToastQuick(res.message);
                }
                if (callback != null) {
                    callback.onSuccess(res);
                }
            }
        }.execute();
    }

    /**
     * Runs synchronously with no request. The map keys "wallet", "totalIncome" and "menuList" hold
     * raw cache values, without the empty defaults the async loaders apply.
     */
    public static void loadHomeSummary(Callback<Map<String, Object>> callback) {
        if (callback == null) {
            return;
        }
        Map<String, Object> summaryMap = new HashMap<String, Object>();
        Wallet wallet = UserSession.getWallet();
        OrderTotalIncome totalIncome = OrderCache.loadIncome();
        List<ServiceMenu> menuList = ServiceMenuCache.getMenus();
        summaryMap.put("wallet", wallet);
        summaryMap.put("totalIncome", totalIncome);
        summaryMap.put("menuList", menuList);
        callback.onResult(summaryMap);
    }

    /**
     * Only delegates to AlertDialogManager.showExitPrompt; no data is loaded.
     */
    public static void showAlertDialog(Activity activity) {
        AlertDialogManager.showExitPrompt(activity);
    }
}
