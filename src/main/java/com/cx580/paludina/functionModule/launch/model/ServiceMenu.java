/*
 * Describes one service menu entry, both as a serializable object and as an ORMLite table row read
 * and written by ServiceMenuCache. The string constants name menu entries. Every value equals its
 * constant's name except STOCK_MANAGEMENT, whose value is the camel-case "stockManagement", so
 * matching code must use the constant rather than retyping the name. The annotated fields become
 * the table's columns; the constants are static and are not stored.
 */
package com.cx580.paludina.functionModule.launch.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 服务菜单数据
 */
@DatabaseTable
public class ServiceMenu implements Serializable{
    /**
     * 营销工具
     */
    public static final String YINGXIAO_GONGJU = "YINGXIAO_GONGJU";
    /**
     * 会员列表
     */
    public static final String MEMBERSHIP_LIST = "MEMBERSHIP_LIST";
    /**
     * 短信营销
     */
    public static final String SMS_MARKETING = "SMS_MARKETING";
    /**
     * OE码查询
     */
    public static final String OE_CODE_QUERY = "OE_CODE_QUERY";
    /**
     * 员工管理
     */
    public static final String YUANGONG = "YUANGONG";
    /**
     * 账户管理
     */
    public static final String ZHANGHUGUANLI = "ZHANGHUGUANLI";
    /**
     * 洗车管理
     */
    public static final String XICHE_MANAGER = "XICHE_MANAGER";
    /**
     * 用户评价
     */
    public static final String EVALUATE = "EVALUATE";
    /**
     * 套餐业务
     */
    public static final String PACKAGE_MENU = "PACKAGE_MENU";
    /**
     * 产品业务
     */
    public static final String PRODUCT_MENU = "PRODUCT_MENU";
    /**
     * 收款
     */
    public static final String SHOUKUAN_MENU = "SHOUKUAN_MENU";
    /**
     * 扫码支付
     */
    public static final String SAOMA_PAY_MENU = "SAOMA_PAY_MENU";
    /**
     * 违章办理
     */
    public static final String BANLI_VIOLATION_MENU = "BANLI_VIOLATION_MENU";
    /**
     * 违章查询
     */
    public static final String CHA_VIOLATION_MENU = "CHA_VIOLATION_MENU";
    /**
     * BASE_ITEM and BAOXIU_DATA carry no description; like most of the others, each value is
     * exactly its upper-case constant name.
     */
    public static final String BASE_ITEM = "BASE_ITEM";
    /**
     * 更多
     */
    public static final String MORE_MENU = "MORE_MENU";
    public static final String BAOXIU_DATA = "BAOXIU_DATA";
    /**
     * 消息管理
     */
    public static final String MESSAGE_MANAGER = "MESSAGE_MANAGER";
    /**
     * 汽车管理
     */
    public static final String CAR_MANAGEMENT = "CAR_MANAGEMENT";
    /**
     * 渠道管理
     */
    public static final String CHANNEL_MANAGEMENT = "CHANNEL_MANAGEMENT";
    /**
     * 库存管理
     */
    public static final String STOCK_MANAGEMENT = "stockManagement";

    /**
	 * 结算方式
	 */
	public static final String SETTLEACCOUNTSWAY = "SETTLEACCOUNTSWAY";
    /**
     * 在线商城
     */
    public static final String ONLINE_STORE = "ONLINE_STORE";
    /**
     * 店铺推广
     */
    public static final String STOREPROMOTION = "STOREPROMOTION";


    /**
     * Local primary key that ORMLite assigns on insert, unrelated to the server's menuId. The
     * other fields are plain columns with no unique flag, so the schema does not reject duplicate
     * menuId values.
     */
    @DatabaseField(generatedId=true)
    public int databaseId;
    /**
     * 事件ID
     */
    @DatabaseField
    public String eventId;
    /**
     * 菜单ID
     */
    @DatabaseField
    public String menuId;
    /**
     * 菜单图标
     */
    @DatabaseField
    public String menuIcon;
    /**
     * 菜单标题
     */
    @DatabaseField
    public String menuTitle;

    /**
     * 菜单URL
     */
    @DatabaseField
    public String menuUrl;

    /**
     * 动作类型
     */
    @DatabaseField
    public String actionType;
}
