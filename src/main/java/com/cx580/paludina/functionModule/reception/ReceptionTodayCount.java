/*
 * Holds today's reception counters as strings, each starting empty, so a count the server does not
 * fill stays blank.
 */
package com.cx580.paludina.functionModule.reception;

import java.io.Serializable;

/**
 * 今日数据类
 */

public class ReceptionTodayCount implements Serializable {
    public String constructionCount = "";//施工中
    public String totalCount = "";//车辆总数
    public String todayCardCount = "";//当日新建卡数
    public String todayReceiveCount = "";//当日接车
    public String todayWriteOffCount = "";//当日结单
    public String todayRechargeCount =""; // 当日充值
}
