// Stand-in for the SwiftPass pay SDK's com.switfpass.pay.bean.RequestMsg: one pay request.
package com.switfpass.pay.bean;

import java.io.Serializable;

public class RequestMsg implements Serializable {
    private String tokenId;
    private String tradeType;

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }
}
