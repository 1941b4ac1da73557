/*
 * Process-wide singleton that relays order change and order read events to each listener returned
 * by getObservers, logging the id first.
 */
package com.cx580.paludina.functionModule.order.model;

import com.drarinor.applib.notify.ObserverNotifier;
import com.drarinor.applib.utils.LogUtils;

public class OrderListChangeNotifier extends ObserverNotifier<OrderChangeListener> implements OrderChangeListener {
    private static volatile OrderListChangeNotifier instance;

    /**
     * Locks on the class on every call, so only one instance is ever created even when threads
     * race.
     */
    public static OrderListChangeNotifier getInstance() {
        synchronized (OrderListChangeNotifier.class) {
            if (instance == null) {
                instance = new OrderListChangeNotifier();
            }
        }
        return instance;
    }

    private OrderListChangeNotifier() {
    }

    @Override
    public void onOrderChange(String orderId) {
        LogUtils.logDebug("devtrace", "OrderListChangeNotifier#notifyOrderChange:" + orderId);
        // Listeners run synchronously on the caller's thread, in the order getObservers returns
        // them.
        for (OrderChangeListener listener : getObservers()) {
            listener.onOrderChange(orderId);
        }
    }

    @Override
    public void onOrderRead(String orderId) {
        LogUtils.logDebug("devtrace","OrderListChangeNotifier#notifyOrderRead:orderId="+orderId);
        for (OrderChangeListener listener : getObservers()) {
            listener.onOrderRead(orderId);
        }
    }
}
