/*
 * Callback for a car change; the notifier passes both flags on to every observer without changing
 * them.
 */
package com.cx580.paludina.functionModule.car.model;

public interface CarChangeListener {
    void onCarChanged(Car car, boolean isNeedLoadChatHistory, boolean isWebSocketRequest);
}
