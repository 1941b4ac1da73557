/*
 * Pairs a payment channel with a payment type; each enum has a single constant, and isValid needs
 * both fields to be non-null.
 */
package com.drarinor.paymodule.model;

import java.io.Serializable;

/**
 * Pay channel and pay type handed to PayActivity.
 */
public class PayType implements Serializable {

    public enum PayChannel {
        WFT, //威富通
    }

    public enum Type {
        ZFB_WAP, //支付宝手机网站支付
    }

    public PayChannel payChannel;

    public Type type;

    public PayType(PayChannel payChannel, Type type) {
        this.payChannel = payChannel;
        this.type = type;
    }

    public boolean isValid() {
        return payChannel != null && type != null;
    }
}
