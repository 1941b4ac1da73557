/*
 * Gives access to the user's wallet and bank cards. getWallet returns the copy cached in
 * UserSession without a request, and loadWallet hands the refresh to HomeDataLoader. loadBankCards
 * fetches the card list in the background, caches a parsed list in UserSession, and passes a
 * Result to the callback on the UI thread.
 */
package com.cx580.paludina.functionModule.userCenter.task;

import android.os.AsyncTask;

import com.cx580.paludina.functionModule.launch.task.HomeDataLoader;
import com.cx580.paludina.functionModule.userCenter.model.BankCard;
import com.cx580.paludina.functionModule.userCenter.model.UserApi;
import com.cx580.paludina.functionModule.userCenter.model.UserSession;
import com.cx580.paludina.functionModule.userCenter.model.Wallet;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.utils.GsonUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.network.NetWorkResponse;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * 钱包端口
 * 1. 获取钱包信息
 * 2. 使用钱包功能的管理服务类
 *
 */

public class WalletService {

    public static Wallet getWallet() {
        return UserSession.getWallet();
    }

    /**
     * 加载钱包信息
     */
    public static void loadWallet(LoadCallback callback) {
        HomeDataLoader.loadWallet(callback);
    }

    /**
     * 加载银行卡列表
     *
     * @param callback
     */
    public static void loadBankCards(final LoadCallback callback) {
        AsyncTask<Void, Void, NetWorkResponse> task = new AsyncTask<Void, Void, NetWorkResponse>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected NetWorkResponse doInBackground(Void... params) {
                NetWorkResponse response = UserApi.viewBankCardList();
                // The list is parsed from the "bankCardList" entry of bizData. Only a non-null
                // parsed list replaces bizData and is cached, so on a parse miss the raw bizData
                // is passed on and the cached cards are left as they were.
                if (response.isSuccess) {
                    Map<String, Object> bizData = GsonUtils.convertObject(response.bizData, new TypeToken<Map<String, Object>>() {
                    }.getType());
                    if (bizData != null) {
                        List<BankCard> bankCardList = GsonUtils.convertObject(bizData.get("bankCardList"), new TypeToken<List<BankCard>>() {
                        }.getType());
                        if (bankCardList != null) {
                            response.bizData = bankCardList;
                            UserSession.setBankCards(bankCardList);
                        }
                    }
                }

                // The response's bizData is swapped for a Result wrapping it, so the callback
                // receives a Result like the other tasks. On success its data is the parsed list;
                // otherwise it is whatever bizData the server returned.
                Result result = new Result();
                result.success = response.isSuccess;
                result.message = response.errorMsg;
                result.data = response.bizData;
                response.bizData = result;
                return response;
            }

            @Override
            protected void onPostExecute(NetWorkResponse response) {
                super.onPostExecute(response);
                if (!response.isSuccess) {
                    ToastUtils.showToast(response.errorMsg);
                }
                if (callback != null) {
                    // The callback gets that Result for both outcomes and must check its success
                    // field.
                    callback.onSuccess(response.bizData);
                }
            }
        };
        task.execute();
    }

}
