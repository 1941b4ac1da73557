package com.fenbetec.picker.wheelCity;

/**
 * Told when an address wheel's current item changes.
 */
public interface WheelCityChangeListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
