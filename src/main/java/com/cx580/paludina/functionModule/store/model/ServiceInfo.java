/*
 * Serializable service entry with a title, a description and a URL string, all null by default.
 */
package com.cx580.paludina.functionModule.store.model;

import java.io.Serializable;

public class ServiceInfo implements Serializable {
    public String serviceTitle;
    public String desc;
    public String descUrl;
}
