/*
 * Generic single-method callback that receives one result value of type T.
 */
package com.drarinor.applib.callback;

public interface Callback<T> {
    void onResult(T obj);
}
