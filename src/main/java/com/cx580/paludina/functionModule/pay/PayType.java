package com.cx580.paludina.functionModule.pay;

import android.support.annotation.Nullable;

/**
 * sdk需要的支付渠道和支付类型
 */
public class PayType {

    private PayType() {}

    public enum PayChannel {
        WFT, //微付通渠道
    }

    public enum Type {
        ZFB_WAP, //支付宝手机网站支付
    }

    /**
     * 解析支付渠道
     *
     * @param channel 支付渠道字符串
     * @return 对应的支付渠道，不合法时为null
     */
    public @Nullable
    static PayChannel parsePayChannel(String channel) {
        // Only the exact string "WEIFUTONG" maps to WFT. Any other value, including null, gives
        // null.
        return "WEIFUTONG".equals(channel) ? PayChannel.WFT : null;
    }

    /**
     * 解析支付方式
     *
     * @param payType 支付方式字符串
     * @return 对应的支付方式，不合法时为null
     */
    public @Nullable
    static Type parsePayType(String payType) {
        // Only the exact string "1" maps to ZFB_WAP. Any other value, including null, gives null.
        return "1".equals(payType) ? Type.ZFB_WAP : null;
    }

}
