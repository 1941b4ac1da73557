/*
 * ORMLite table row describing one merchant chat menu item. ChatHelper copies its fields into
 * MenuConfig.
 */
package com.cx580.paludina.functionModule.easeChat.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

// 商家客服菜单配置
@DatabaseTable
public class MerchantMenuConfig implements Serializable {

	/**
	 * The database assigns this id on insert, and ChatHelper later uses it as the menu item id.
	 */
	@DatabaseField(generatedId = true)
	public int dataBaseId;

	@DatabaseField
	public String actionType;

	@DatabaseField
	public String eventId;

	@DatabaseField
	public String iconRedirectUrl;

	@DatabaseField
	public String iconTitle;

	@DatabaseField
	public String iconUrl;



}
