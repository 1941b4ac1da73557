/*
 * One-method callback: onComplete takes no arguments and returns nothing.
 */
package com.cx580.paludina.functionModule.messageCenter.model;

public interface MessageStatusListener {

    void onComplete();
}
