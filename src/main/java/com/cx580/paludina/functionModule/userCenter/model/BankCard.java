/*
 * ORMLite entity for the BankCard table, with every string column starting as an empty string
 * rather than null. UserSession.setBankCards writes these rows as a list, and getBankCards reads
 * them back.
 */
package com.cx580.paludina.functionModule.userCenter.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "BankCard")
public class BankCard implements Serializable{

    /**
     * Assigned by the database on insert, so it stays 0 on a card that has not been saved.
     */
    @DatabaseField(generatedId = true)
    public int databaseId;
    @DatabaseField
    public String bankAccount = "";

    @DatabaseField
    public String creator = "";
    @DatabaseField
    public String createTime = "";
    @DatabaseField
    public String cardId = "";
    @DatabaseField
    public String name = "";
    @DatabaseField
    public String bankName = "";
    @DatabaseField
    public String merId = "";
    @DatabaseField
    public String isWithdraw = "";

    @Override
    public String toString() {
        // Lists every persisted column, including databaseId, and quotes the string values.
        return "BankCard{" +
                "databaseId=" + databaseId +
                ", bankAccount='" + bankAccount + '\'' +
                ", creator='" + creator + '\'' +
                ", createTime='" + createTime + '\'' +
                ", cardId='" + cardId + '\'' +
                ", name='" + name + '\'' +
                ", bankName='" + bankName + '\'' +
                ", merId='" + merId + '\'' +
                ", isWithdraw='" + isWithdraw + '\'' +
                '}';
    }
}
