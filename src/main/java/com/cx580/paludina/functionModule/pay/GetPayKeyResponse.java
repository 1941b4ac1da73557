/*
 * Holds the pay id, channel, type and signature from the pay-info request, each starting as an
 * empty string rather than null.
 */
package com.cx580.paludina.functionModule.pay;

import java.io.Serializable;

public class GetPayKeyResponse implements Serializable {
    public String pay_id; //支付ID
    public String pay_channel; //支付渠道
    public String pay_type; //支付方式
    public String pay_sign; //签名

    public GetPayKeyResponse() {
        pay_id = "";
        pay_channel = "";
        pay_type = "";
        pay_sign = "";
    }
}
