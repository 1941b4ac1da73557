package com.drarinor.applib.callback;

/**
 * Told once when a dialog has gone away.
 */
public interface DialogCallback {
    void onDismiss();
}
