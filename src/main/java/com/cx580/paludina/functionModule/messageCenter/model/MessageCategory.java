/*
 * ORMLite-mapped row describing one message category: its type key and display name, an icon
 * address, a summary of the newest message in it (content, time, level) and an unread count. Every
 * column is a public field that the getters and setters read and write directly, so both routes
 * touch the same state. Time and level are kept as plain strings and are not parsed here.
 * databaseId has no accessor pair and is filled in by ORMLite when a row is created.
 */
package com.cx580.paludina.functionModule.messageCenter.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * With no tableName given, ORMLite derives the table name from the class name, so renaming the
 * class changes which table is used.
 */
@DatabaseTable
public class MessageCategory implements Serializable {

    /**
     * The generated id is the key; categoryType carries no unique flag, so two rows with the same
     * type are kept as separate records.
     */
    @DatabaseField(generatedId = true)
    public int databaseId;
    // 消息分类标识
    @DatabaseField
    public String categoryType;
    // 消息分类名称
    @DatabaseField
    public String categoryName;
    @DatabaseField
    public String categoryIconUrl;
    // 分类内最新消息内容
    @DatabaseField
    public String categoryMsgContent;
    // 分类内最新消息的时间
    @DatabaseField
    public String categoryMsgTime;
    // 分类内最新消息级别
    @DatabaseField
    public String categoryLevel;
    // 分类内未读消息数量
    @DatabaseField
    public int categoryUnReadNumber;

    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryIconUrl() {
        return categoryIconUrl;
    }

    public void setCategoryIconUrl(String categoryIconUrl) {
        this.categoryIconUrl = categoryIconUrl;
    }

    public String getCategoryMsgContent() {
        return categoryMsgContent;
    }

    public void setCategoryMsgContent(String categoryMsgContent) {
        this.categoryMsgContent = categoryMsgContent;
    }

    public String getCategoryMsgTime() {
        return categoryMsgTime;
    }

    public void setCategoryMsgTime(String categoryMsgTime) {
        this.categoryMsgTime = categoryMsgTime;
    }

    public String getCategoryLevel() {
        return categoryLevel;
    }

    public void setCategoryLevel(String categoryLevel) {
        this.categoryLevel = categoryLevel;
    }

    public int getCategoryUnReadNumber() {
        return categoryUnReadNumber;
    }

    public void setCategoryUnReadNumber(int categoryUnReadNumber) {
        this.categoryUnReadNumber = categoryUnReadNumber;
    }

    @Override
    public String toString() {
        return "MessageCategory{" +
                "databaseId=" + databaseId +
                ", categoryType='" + categoryType + '\'' +
                ", categoryName='" + categoryName + '\'' +
                ", categoryIconUrl='" + categoryIconUrl + '\'' +
                ", categoryMsgContent='" + categoryMsgContent + '\'' +
                ", categoryMsgTime='" + categoryMsgTime + '\'' +
                ", categoryLevel='" + categoryLevel + '\'' +
                ", categoryUnReadNumber=" + categoryUnReadNumber +
                '}';
    }
}
