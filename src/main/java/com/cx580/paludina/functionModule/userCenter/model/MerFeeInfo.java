/*
 * SMS fee and quota figures kept as strings, which UserSession.fetchMerFee builds from the
 * response's merFee entry.
 */
package com.cx580.paludina.functionModule.userCenter.model;

import java.io.Serializable;

public class MerFeeInfo implements Serializable {

    public String merId = ""; //商户号
    public String messageSurplusCount = "";
    public String messageTotalCount = "";
    public String messageUseCount = ""; //已用短信条数
    private String status = "";	// "1" 表示已开启短信功能
    public String violationSurplusCount = "";//剩余违章查询次数
    public String violationUseCount = "";//已使用违章查询次数

    public boolean isNeedMsgFunctionOpen() { //是否需要开启短信功能
        // True only for exactly "1"; an empty or null status gives false.
        return "1".equals(status);
    }
}
