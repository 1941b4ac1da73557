/*
 * Holds four public String fields, each starting as an empty string, not null.
 */
package com.hyphenate.easeui.model;

public class CxyOrderRemindVo {
    public String orderName = "";
    public String url = "";
    public String price = "";
    public String orderDesc = "";
}
