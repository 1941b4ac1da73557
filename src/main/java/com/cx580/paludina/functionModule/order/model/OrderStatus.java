/*
 * String codes for order states. The first four also select cache-time keys in OrderFilterLoader,
 * and any other code forms a key from its own value.
 */
package com.cx580.paludina.functionModule.order.model;

import java.io.Serializable;

public class OrderStatus implements Serializable {
    public static final String PRE_PRICE = "0";
    public static final String PRE_PAY = "1";
    public static final String PRE_CONSUME = "2";
    public static final String PRE_CONFIRM = "71";
    public static final String CANCEL = "3";
    public static final String RETURN = "4";
    public static final String CONFIRM = "8";
}
