/*
 * Loads store products off the main thread with AsyncTask, trying ShopApi first and falling back
 * to StoreCache. Each loader calls callback.onStart on the main thread before the request, fetches
 * and caches in doInBackground, and hands a result to callback.onSuccess in onPostExecute, whether
 * or not the request succeeded. Nested info objects are serialized into their companion JSON
 * string fields before caching. filterPutaway is a separate helper that narrows a list to the
 * products whose isPutaway returns true.
 */
package com.cx580.paludina.functionModule.store.controller;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.cx580.paludina.common.MainApplication;
import com.cx580.paludina.functionModule.store.model.Product;
import com.cx580.paludina.functionModule.store.model.ShopApi;
import com.cx580.paludina.functionModule.store.model.StoreCache;
import com.cx580.paludina.functionModule.userCenter.model.UserSession;
import com.drarinor.applib.callback.ListData;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.utils.GsonUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.network.NetWorkResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProductLoader {

    /**
     * 从网络获取产品列表，获取不到时使用本地缓存
     */
    public static void loadProductList(final LoadCallback callback) {
        AsyncTask<Void, Void, NetWorkResponse> task = new AsyncTask<Void, Void, NetWorkResponse>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected NetWorkResponse doInBackground(Void... voids) {
                return fetchInBackground(voids);
            }

            protected NetWorkResponse fetchInBackground(Void... voids) {
                // Runs on the background thread and reads the user id from UserSession's current
                // user for the request.
                NetWorkResponse response = ShopApi.fetchProductList(UserSession.getCurrentUser().getUserId());
                List<Product> list = null;
                if (response.isSuccess) {
                    // bizData is first read as a map, and the products come from its productList
                    // entry; a missing map or entry leaves list null.
                    Map<String, Object> data = (Map<String, Object>) response.parseCollectionsData(response.bizData,
                            new TypeToken<Map<String, Object>>() {
                            }.getType());
                    if (data != null) {
                        list = (List<Product>) response.parseCollectionsData(data.get("productList"), new TypeToken<List<Product>>() {
                        }.getType());
                        if (list != null) {
                            for (Product product : list) {
                                // Both JSON fields are written for every product; Gson turns a
                                // null value into the text null.
                                product.serviceInfoJson = GsonUtils.getGson().toJson(product.serviceInfo);
                                product.productImageInfoJson = GsonUtils.getGson().toJson(product.productImageInfo);
                            }
                        }
                    }
                    // Runs on every successful response, including when parsing left list null.
                    StoreCache.saveProducts(list);
                }

                // bizData is overwritten with the fresh list, or with StoreCache's products when
                // the request failed or parsing gave null, so the result is always read from this
                // one field.
                response.bizData = list == null ? StoreCache.getProducts() : list;
                return response;
            }


            protected void handleResult(NetWorkResponse response) {
                // Calls AsyncTask's own onPostExecute, which does nothing, before reporting.
                super.onPostExecute(response);
                // A failed request shows its error message as a toast but still reports to the
                // callback below.
                if (!response.isSuccess) {
                    ToastUtils.showToast(MainApplication.getInstance(), response.errorMsg);
                }

                if (callback != null) {
                    // loaded tells the callback whether the items came from the network; after a
                    // failure, items holds the cached products instead.
                    ListData<Product> listData = new ListData<>();
                    listData.message = response.errorMsg;
                    listData.loaded = response.isSuccess;
                    listData.items = (List<Product>) response.bizData;
                    callback.onSuccess(listData);
                }
            }

            @Override
            protected void onPostExecute(NetWorkResponse response) {
                handleResult(response);
            }

        };
        task.execute();
    }

    /**
     * 获取指定产品，网络获取失败时使用本地缓存
     */
    public static void loadProduct(final String productId, final LoadCallback callback) {

        AsyncTask<Void, Void, NetWorkResponse> task = new AsyncTask<Void, Void, NetWorkResponse>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected NetWorkResponse doInBackground(Void... voids) {
                return fetchInBackground(voids);
            }

            protected NetWorkResponse fetchInBackground(Void... voids) {

                NetWorkResponse response = ShopApi.fetchProduct(productId);
                Product product = null;
                Gson gson = new Gson();
                if (response.isSuccess) {
                    // Only non-null nested objects are serialized into their JSON fields, and only
                    // a parsed product is written to the cache.
                    product = (Product) response.getBizData(new TypeToken<Product>() {
                    }.getType());
                    //数据存储处理
                    if (product != null) {
                        if (product.productImageInfo != null) {
                            product.productImageInfoJson = gson.toJson(product.productImageInfo);
                        }
                        if (product.serviceInfo != null) {
                            product.serviceInfoJson = gson.toJson(product.serviceInfo);
                        }
                        if (product.productRangeInfo != null) {
                            product.productRangeInfoJson = gson.toJson(product.productRangeInfo);
                        }
                        if (product.productDescInfo != null) {
                            product.productDescInfoJson = gson.toJson(product.productDescInfo);
                        }
                        StoreCache.saveProduct(product);
                    }
                }
                // Falls back to the cached product for productId when the request fails or yields
                // no product.
                response.bizData = product == null ? StoreCache.getProduct(productId) : product;
                return response;
            }

            protected void handleResult(NetWorkResponse response) {
                super.onPostExecute(response);
                // Unlike loadProductList, the callback receives the bare product, or whatever
                // StoreCache returned, with no success flag and no error toast.
                if (callback != null) {
                    callback.onSuccess(response.bizData);
                }
            }

            @Override
            protected void onPostExecute(NetWorkResponse response) {
                handleResult(response);
            }
        };

        task.execute();
    }

    /**
     * Never returns null: a null input gives an empty list, and kept entries stay in their
     * original order.
     */
    @NonNull
    public static List<Product> filterPutaway(List<Product> productList) {
        List<Product> putawayList = new ArrayList<>();
        if (productList != null) {
            for (Product product : productList) {
                if (product.isPutaway()) {
                    putawayList.add(product);
                }
            }
        }
        return putawayList;
    }
}
