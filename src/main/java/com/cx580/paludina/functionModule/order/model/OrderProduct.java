/*
 * Serializable product choice with an id, a display name and a selection flag.
 */
package com.cx580.paludina.functionModule.order.model;

import java.io.Serializable;

public class OrderProduct implements Serializable {
    public String productId = "";
    public String name = "";
    public boolean isSelected = false;
}
