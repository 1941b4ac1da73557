package com.drarinor.paymodule.listener;

/**
 * Result of one payment started through PayActivity.start.
 */
public interface PayListener {
    void onPayResult(boolean isSuccess, String error);
}
