/*
 * Base load listener with empty start, success and error hooks to override.
 */
package com.drarinor.applib.callback;

public abstract class LoadCallback {
    public void onStart() {}

    public void onSuccess(Object data) {
    }

    public void onError() {
    }
}
