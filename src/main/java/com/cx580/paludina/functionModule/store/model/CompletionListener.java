/*
 * Callback with one no-argument method, called when some piece of work has finished.
 */
package com.cx580.paludina.functionModule.store.model;

public interface CompletionListener {
    void onComplete();
}
