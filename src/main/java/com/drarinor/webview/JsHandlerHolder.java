/*
 * Holds one static fallback handler that the web view screens pass to each JsApiBridge; it is null
 * until setHandler runs.
 */
package com.drarinor.webview;

import com.drarinor.webview.common.JsApiBridge;

public class JsHandlerHolder {

    private static JsApiBridge.FallbackHandler handler;

    public static void setHandler(JsApiBridge.FallbackHandler newHandler) {
        handler = newHandler;
    }

    static JsApiBridge.FallbackHandler getHandler() {
        return handler;
    }

}
