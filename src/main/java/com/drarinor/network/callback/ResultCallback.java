/*
 * Delivers an asynchronous result either as a typed value or as an error message.
 */
package com.drarinor.network.callback;

public interface ResultCallback<T> {
    void onSuccess(T data);
    void onFailure(String msg);
}
