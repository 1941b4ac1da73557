/*
 * Callbacks taking an order id, one for a changed order and one for a read order.
 */
package com.cx580.paludina.functionModule.order.model;

public interface OrderChangeListener {
    void onOrderChange(String id);
    void onOrderRead(String id);
}
