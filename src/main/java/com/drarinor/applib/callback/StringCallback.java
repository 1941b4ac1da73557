/*
 * Callback interface that receives a single String result value.
 */
package com.drarinor.applib.callback;

public interface StringCallback {
    void onResult(String value);
}
