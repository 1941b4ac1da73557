/*
 * Holds product and comment counts as strings, each defaulting to empty.
 */
package com.cx580.paludina.functionModule.launch.model;

import java.io.Serializable;

/**
 * 管理统计数据
 */
public class ManagerVO implements Serializable {
    public String productCount = "";
    public String commentCount = "";
}
