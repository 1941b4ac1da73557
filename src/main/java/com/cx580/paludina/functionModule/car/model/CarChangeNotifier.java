/*
 * Process-wide singleton that keeps a list of CarChangeListener observers through ObserverNotifier
 * and is itself a CarChangeListener. Code that reports a change calls onCarChanged on the
 * instance, and the instance forwards it to each registered observer with the same arguments.
 */
package com.cx580.paludina.functionModule.car.model;

import com.drarinor.applib.notify.ObserverNotifier;

public class CarChangeNotifier extends ObserverNotifier<CarChangeListener> implements CarChangeListener {

    private volatile static CarChangeNotifier instance = null;

    /**
     * The instance is created lazily the first time it is asked for. Every call takes the class
     * lock, so two threads can never create two instances.
     */
    public static CarChangeNotifier getInstance() {
        synchronized (CarChangeNotifier.class) {
            if (instance == null) {
                instance = new CarChangeNotifier();
            }
        }

        return instance;
    }

    private CarChangeNotifier() {
    }

    @Override
    public void onCarChanged(Car car, boolean isNeedLoadChatHistory, boolean isWebSocketRequest) {
        // A null car is dropped here, so observers never receive null.
        if (car == null) {
            return;
        }
        // Observers are called one after another on the calling thread, in whatever order
        // getObservers returns them.
        for (CarChangeListener listener : getObservers()) {
            listener.onCarChanged(car, isNeedLoadChatHistory, isWebSocketRequest);
        }
    }
}
