/*
 * ORMLite table holding income totals as strings. databaseId is generated by the database, and
 * OrderCache stores this as a single row through resetAll.
 */
package com.cx580.paludina.functionModule.order.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class OrderTotalIncome implements Serializable {
    @DatabaseField(generatedId=true)
    public int databaseId;
    @DatabaseField
    public String channelTotal = "";
    @DatabaseField
    public String saleTotal = "";
}
