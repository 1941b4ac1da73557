/*
 * Holds one service item as serializable string fields, so it can travel in an Intent extra. The
 * flags are stored as "1" or "0" strings and read through the boolean accessors. Any value other
 * than "1", including the empty default of isDefault, reads as false.
 */
package com.cx580.paludina.functionModule.serviceItem;

import java.io.Serializable;

public class ServiceItem implements Serializable {
    // 项目ID
    public String projectId = "";
    // 项目名称
    public String serviceProjectName = "";
    // 常用项目
    public String isOften = "0";
    // 是否启用，1的时候启用，0的时候禁用
    public String status = "1";
    // 项目分类ID
    public String projectTypeId = "";
    // 项目分类名称
    public String projectTypeName = "";
    // 门店价
    public String shopPrice = "";
    // 是否默认
    public String isDefault = "";
    // 排序
    public String sortNo = "";

    public boolean isOpen() {
        return "1".equals(status);
    }

    public boolean isOften() {
        return "1".equals(isOften);
    }

    public boolean isDefault() {
        return "1".equals(isDefault);
    }

    public void setOften(boolean often) {
        isOften = often ? "1" : "0";
    }

    public void setOpen(boolean open) {
        status = open ? "1" : "0";
    }

}
