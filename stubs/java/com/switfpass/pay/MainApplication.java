// Stand-in for the SwiftPass pay SDK's com.switfpass.pay.MainApplication: its trade-type constants.
package com.switfpass.pay;

public class MainApplication {
    public static final String PAY_NEW_ZFB_WAP = "pay.alipay.native";
}
