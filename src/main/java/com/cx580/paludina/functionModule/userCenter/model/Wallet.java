/*
 * ORMLite row that holds the wallet's income, withdrawal and balance figures and its page
 * addresses, all as strings that default to empty. UserSession.setWallet stores one instance, and
 * getWallet reads the first row back. Only moneySum and cashSum have formatting getters, which
 * pass the raw value through StringUtils.formatMoney on each read; the other amounts are read as
 * stored.
 */
package com.cx580.paludina.functionModule.userCenter.model;

import com.drarinor.applib.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class Wallet implements Serializable{

    /**
     * Assigned by the database on insert; it stays 0 until the row is saved.
     */
    @DatabaseField(generatedId = true)
    public int dataBaseId;      //数据库id
    @DatabaseField
    public String totalMoney  = "";
    @DatabaseField
    public String dailyMoeny = ""; //今日收益
    @DatabaseField
    public String moneySum = ""; //收益总额
    @DatabaseField
    public String cashSum = ""; //已提现金额
    @DatabaseField
    public String accountMoney = ""; //账户余额
    @DatabaseField
    public String noAccountMoney = ""; // 待入账至账户余额
    @DatabaseField
    public String accountDetailUrl = ""; //账户余额详情页面地址
    @DatabaseField
    public String noAccountDetailUrl = ""; //待入账至账户余额页面地址
    @DatabaseField
    public String walletBalance = ""; //钱包余额
    @DatabaseField
    public String walletBalanceUrl = ""; //钱包余额页面地址

    /**
     * The raw moneySum field stays public, so callers that read it directly get the unformatted
     * text.
     */
    public String getMoneySum(){
        return StringUtils.formatMoney(moneySum);
    }

    public String getCashSum(){
        return StringUtils.formatMoney(cashSum);
    }

    @Override
    public String toString() {
        // Prints the raw field values, not the formatted getter output.
        return "Wallet{" +
                "dataBaseId=" + dataBaseId +
                ", totalMoney='" + totalMoney + '\'' +
                ", dailyMoeny='" + dailyMoeny + '\'' +
                ", moneySum='" + moneySum + '\'' +
                ", cashSum='" + cashSum + '\'' +
                ", accountMoney='" + accountMoney + '\'' +
                ", noAccountMoney='" + noAccountMoney + '\'' +
                ", accountDetailUrl='" + accountDetailUrl + '\'' +
                ", noAccountDetailUrl='" + noAccountDetailUrl + '\'' +
                ", walletBalance='" + walletBalance + '\'' +
                ", walletBalanceUrl='" + walletBalanceUrl + '\'' +
                '}';
    }
}
