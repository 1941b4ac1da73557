package com.cx580.paludina.functionModule.launch.model;

import java.io.Serializable;

/**
 * 本月今日累计数据
 */
public class MonthToday implements Serializable {

	/**
	 * 月累计
	 */
	public String monthTotal = "";

	/**
	 * 今日累计
	 */
	public String todayTotal = "";

}
