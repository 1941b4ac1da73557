package com.fenbetec.picker;

/**
 * Told when a wheel's current item changes.
 */
public interface WheelChangeListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
