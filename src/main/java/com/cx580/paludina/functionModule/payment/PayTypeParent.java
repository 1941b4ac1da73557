/*
 * Holds one payment-type group as parsed from the paymentTypeConfigList data, together with its
 * child PayType list; every field starts non-null.
 */
package com.cx580.paludina.functionModule.payment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PayTypeParent implements Serializable {
    /**
     * 父支付方式，名称
     */
    public String paymentTypeName = "";

    /**
     * 支付方式子条目，商户子支付方法列表
     */
    public List<PayType> mchPaymentTypeList = new ArrayList<>();

    /**
     * 是否启用，1：启用
     */
    public String isOpen = "";

    public String paymentTypeId = "";

    public String sortNo = "";

    /**
     * True only for exactly "1"; an empty string, null or any other value counts as not enabled.
     */
    public boolean isOpen(){
        return "1".equals(isOpen);
    }
}
