/*
 * Sends a RechargeModel to the server method tianluo.user.addMerUser through ApiClient.request and
 * returns the raw response.
 */
package com.cx580.paludina.functionModule.recharge;

import com.cx580.paludina.net.ApiClient;
import com.drarinor.network.NetWorkResponse;

/**
 * 充值网络接口
 */
public class RechargeApi extends ApiClient {


    /**
     * 添加商户用户
     *
     * @param model 用户相关数据
     * @return 请求结果
     */
    public static NetWorkResponse addMerchantUser(RechargeModel model) {
        return request("tianluo.user.addMerUser", model);
    }
}
