/*
 * Static wrappers over ApiClient that call shop and product services by method name. Arguments go
 * in as a string map, as a whole Store, or as a map holding a business list; calls without
 * arguments use get. Each method returns the NetWorkResponse from request or get unchanged. When
 * the arguments cannot be used (a null store, or an empty shop id or status), the method returns a
 * new NetWorkResponse and makes no network call.
 */
package com.cx580.paludina.functionModule.store.model;

import android.text.TextUtils;

import com.cx580.paludina.net.ApiClient;
import com.drarinor.network.NetWorkResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopApi extends ApiClient {

    public static NetWorkResponse fetchShopByUser(String userId) {
        Map<String, String> param = new HashMap<>();
        param.put("userId", userId);
        return request("service.shop.view", param);
    }

    public static NetWorkResponse operateShop(String shopId, String status) {
        // TextUtils.isEmpty treats both null and "" as empty, so if either argument is missing the
        // request is skipped and a default response is returned.
        if (TextUtils.isEmpty(shopId) || TextUtils.isEmpty(status)) {
            return new NetWorkResponse();
        }
        Map<String, String> param = new HashMap<>();
        param.put("shopId", shopId);
        param.put("status", status);
        return request("service.shop.operate", param);
    }


    public static NetWorkResponse updateShop(Store store) {
        if (store == null) {
            return new NetWorkResponse();
        }
        // The whole Store object is sent as the payload rather than as a parameter map.
        return request("service.shop.update", store);
    }

    public static NetWorkResponse addShop(Store store) {
        if (store == null) {
            return new NetWorkResponse();
        }
        return request("service.shop.add", store);
    }

    public static NetWorkResponse fetchProductList(String userId) {
        Map<String, String> param = new HashMap<>();
        param.put("userId", userId);
        return request("service.product.list", param);
    }

    public static NetWorkResponse fetchProduct(String productId) {
        Map<String, String> param = new HashMap<>();
        param.put("productId", productId);
        return request("service.product.view", param);
    }

    public static NetWorkResponse fetchPartShop() {
        return get("service.shop.getPartShop");
    }

    public static NetWorkResponse fetchChannelList() {
        return get("service.shop.getChannelList");
    }

    public static NetWorkResponse fetchShopProductList() {
        return get("service.shop.getShopProductList");
    }

    public static NetWorkResponse fetchDefaultShopProductList() {
        return get("service.shop.getDefaultShopProductList");
    }

    public static NetWorkResponse editShopProducts(List<MainBusiness> businesseList) {
        Map<String, Object> param = new HashMap<>();
        // The list is sent under the single key shopProducts; a null list is still put into the
        // map and sent.
        param.put("shopProducts", businesseList);
        return request("service.shop.editProduct", param);
    }

    public static NetWorkResponse addShopProducts(List<MainBusiness> businesseList) {
        Map<String, Object> param = new HashMap<>();
        param.put("shopProducts", businesseList);
        return request("service.shop.addProduct", param);
    }

}
