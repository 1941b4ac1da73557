/*
 * Sends the given business pay info as the pay_info parameter of the service.pay.getPayInfo
 * request through ApiClient.request and returns the response unchanged.
 */
package com.cx580.paludina.functionModule.pay;

import com.cx580.paludina.net.ApiClient;
import com.drarinor.network.NetWorkResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * @des 根据业务支付信息,获取支付参数
 */
public class PayInfoService extends ApiClient {
    public static NetWorkResponse getPayInfo(String payInfo) {
        Map<String, String> params = new HashMap<>();
        params.put("pay_info", payInfo);
        return request("service.pay.getPayInfo", params);
    }
}
