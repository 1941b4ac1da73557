package com.drarinor.paymodule.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * What PayActivity needs to start a payment: the pay type and the key (token) from the server.
 */
public class PayInfo implements Serializable {

    public PayType payType;

    public String payKey = "";

    public boolean isValid() {
        return payType != null && !TextUtils.isEmpty(payKey);
    }
}
