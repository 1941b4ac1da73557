/*
 * String type codes for orders, kept as constants.
 */
package com.cx580.paludina.functionModule.order.model;

import java.io.Serializable;

public class OrderType implements Serializable {
    public static final String YANG_HU = "220";
    public static final String CHE_WU = "210";
}
