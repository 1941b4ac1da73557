/*
 * Describes one payment method record passed between screens as Serializable. The default and
 * status flags are strings where only "1" means true. Every field starts empty, so a new record
 * reads as neither open nor default.
 */
package com.cx580.paludina.functionModule.payment;

import java.io.Serializable;

public class PayType implements Serializable {
    public String paymentId;        // 收款方式id
    public String paymentName;      // 收款方式名称
    public String paymentTypeId;    // 收款方式类型id
    public String paymentTypeName;  // 收款方式类型名称
    public String isDefault;        //是否默认 1:默认 其他:非默认
    public String status;           //状态 1:启用 其他:停用
    public String sortNo;           //排序号

    public PayType() {
        status = "";
        paymentId = "";
        paymentName = "";
        paymentTypeId = "";
        paymentTypeName = "";
        isDefault = "";
        sortNo = "";
    }

    public boolean isOpen() {
        return "1".equals(status);
    }

    public boolean isDefault() {
        return "1".equals(isDefault);
    }

    /**
     * Writes "1" or "0"; an empty status from the constructor still reads as not open.
     */
    public void setOpen(boolean open) {
        status = open ? "1" : "0";
    }

}
