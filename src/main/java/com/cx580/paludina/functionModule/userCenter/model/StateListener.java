/*
 * Callback that receives the two flag values together in one call.
 */
package com.cx580.paludina.functionModule.userCenter.model;

public interface StateListener {
    void onFlagsChanged(boolean flagOne ,boolean flagTwo);
}
