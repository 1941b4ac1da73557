package com.cx580.paludina.functionModule.launch.model;

import java.io.Serializable;

/**
 * 统计数据
 */
public class TongJiModel implements Serializable {

	/**
	 * 车主数量
	 */
	public MonthToday chezhuCount = new MonthToday();

	/**
	 * 收益数量
	 */
	public MonthToday incomeCount = new MonthToday();

	/**
	 * 接待数量
	 */
	public MonthToday receiveCount = new MonthToday();

}
