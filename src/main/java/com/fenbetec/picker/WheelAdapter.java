package com.fenbetec.picker;

/**
 * The values of a wheel.
 */
public interface WheelAdapter {
    int getItemsCount();

    String getItem(int index);
}
