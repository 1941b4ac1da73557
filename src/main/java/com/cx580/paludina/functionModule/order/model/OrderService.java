/*
 * Static wrappers over ApiClient that name an order API method and, where needed, pack arguments
 * into a map before calling request. The product list calls use get with no arguments.
 */
package com.cx580.paludina.functionModule.order.model;

import com.cx580.paludina.net.ApiClient;
import com.drarinor.network.NetWorkResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单接口
 */
public class OrderService extends ApiClient {

    /**
     * 获取渠道，服务项目的列表
     */
    public static NetWorkResponse fetchProductList() {
        return get("service.order.productList");
    }

    /**
     * 查询订单统计数据
     *
     * @param userId 用户id
     */
    public static NetWorkResponse fetchTotal(String userId) {
        Map<String, Object> args = new HashMap<>();
        args.put("userId", userId);
        // userId is passed as given; no other arguments are sent.
        return request("service.app.total", args);
    }

    /**
     * 查询用户订单列表
     *
     * @param userId      用户id
     * @param orderStatus 订单状态
     * @param productIds  服务项目id，以分号分隔
     * @param channelKeys 渠道key，以分号分隔
     * @param pageNo      页码
     * @param pageSize    当页返回数量
     * @param searchTime  上次查询时间
     */
    public static NetWorkResponse fetchOrderList(String userId, String orderStatus,
                                                 String productIds, String channelKeys,
                                                 int pageNo, int pageSize, String searchTime) {
        // The joined lists go under the singular keys productId and channelKey. searchTime is put
        // in even when empty, as OrderFilterLoader sends it on refresh.
        Map<String, Object> args = new HashMap<>();
        args.put("userId", userId);
        args.put("pageNo", pageNo);
        args.put("pageSize", pageSize);
        args.put("searchTime", searchTime);
        args.put("productId", productIds);
        args.put("channelKey", channelKeys);
        args.put("orderStatus", orderStatus);
        return request("service.order.getOrderlist", args);
    }

    /**
     * 获取渠道，服务项目的列表
     */
    public static NetWorkResponse fetchProductListV2() {
        // Calls the same method name through get as fetchProductList.
        return get("service.order.productList");
    }
}
