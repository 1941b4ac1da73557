/*
 * One row of the order filter list, either a title, a product or a channel; channels keep their
 * key in productId.
 */
package com.cx580.paludina.functionModule.order.model;

import java.io.Serializable;

public class OrderFilter implements Serializable {
    public String productId = "";
    public String name = "";
    public boolean isSelected = false;

    public enum Type {
        TITLE,
        PRODUCT,
        CHANNEL
    }
    public Type type = Type.PRODUCT;
}
