/*
 * Maps each payment-type operation to a named remote API and sends it through the inherited
 * request call. The response comes back directly, which is why PayTypeTasks calls these only from
 * background threads.
 */
package com.cx580.paludina.functionModule.payment;

import com.cx580.paludina.net.ApiClient;
import com.drarinor.network.NetWorkResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayTypeApi extends ApiClient{
    /**
     * 查询支付方式列表
     */
    public static NetWorkResponse getPayList(){
        String apiName = "tianluo.pay.payList";
        return request(apiName, null);
    }

    /**
     * 添加或更新支付方式
     */
    public static NetWorkResponse savePayType(boolean isUpdate, PayType payType){
        // The flag picks the update API or the add API; both send the same PayType body.
        String apiName = isUpdate ? "tianluo.pay.updatePay" : "tianluo.pay.addPay";
        return request(apiName, payType);
    }

    public static NetWorkResponse updatePaySort(List<PayTypeParent> payTypeParentList){
        String apiName = "tianluo.pay.updatePaySort";

        Map<String, Object> params = new HashMap<>();
        // The key matches the one fetchPayTypes reads from the list response, so the reordered
        // groups go back in the same shape.
        params.put("paymentTypeConfigList", payTypeParentList);
        return request(apiName, params);
    }
}
