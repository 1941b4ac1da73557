/*
 * Holds fully qualified class names and a receiver action as string constants, so targets can be
 * named without compile-time references to those classes.
 */
package com.cx580.paludina.functionModule.navigation;

public class RouteTargets {
    public static final String loginActivity = "com.cx580.paludina.functionModule.userCenter.view.LoginActivity";

    public static final String webViewActivity = "com.drarinor.webview.CommonCxWebViewActivity";

    public static final String msgReceiver = "com.cx580.paludina.push.msg_receiver";
}
