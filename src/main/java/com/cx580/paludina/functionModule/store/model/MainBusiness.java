/*
 * ORMLite-mapped business entry whose status and configFlag strings are read as flags, where only
 * "1" counts as true. clone makes a shallow copy, so a selection can be changed on the copy
 * without touching the original row object.
 */
package com.cx580.paludina.functionModule.store.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "MainBusiness")
public class MainBusiness implements Serializable, Cloneable {

    @DatabaseField(generatedId = true)
    public int dataBaseId;

    /**
     * Has no DatabaseField annotation, so id is not saved in the MainBusiness table.
     */
    public String id = "";
    @DatabaseField
    public String productName = "";
    @DatabaseField
    public String status = "";
    @DatabaseField
    public String configFlag = "";//是否是默认配置产品


    /**
     * 判断此业务是否被选中
     */
    public boolean isSelected() {
        return "1".equals(status);
    }

    /**
     * Writes "1" or "0", so isSelected reads back the value set here.
     */
    public void setSelected(boolean isSelected) {
        if (isSelected) {
            status = "1";
        } else {
            status = "0";
        }
    }

    public boolean isDefaultBusiness() {
        return "1".equals(configFlag);
    }

    @Override
    public MainBusiness clone() throws CloneNotSupportedException {
        return (MainBusiness) super.clone();
    }
}
