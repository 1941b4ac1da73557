/*
 * Builds year, month and day wheels, plus optional hour and minute wheels, inside a
 * caller-supplied view and returns the chosen value as a formatted string. The caller constructs
 * it, may set the static year range, the month and day caps and the cyclic flag, then calls
 * initDate or initDateTime, and reads the result with getSelectedDate. Listeners on the year and
 * month wheels rebuild the day wheel's range to fit the month and leap year. updateLimits narrows
 * months and days when the selected year is the maximum year. Positions map to values as year =
 * item + minYear, month = item + 1 and day = item + 1.
 */
package com.fenbetec.picker;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.drarinor.applib.utils.DensityUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DatePicker
{
	private View rootView;
	public int displayWidth;
	public static final int DEFAULT_MIN_YEAR = 1990;
	public static final int DEFAULT_MAX_YEAR = 2100;
	/**
	 * Static, so the range is shared by every DatePicker; a value set for one picker still holds
	 * for the next one built.
	 */
	private static int minYear = DEFAULT_MIN_YEAR;			// 默认最小值
	private static int maxYear = DEFAULT_MAX_YEAR;			// 默认最大值
	/**
	 * Both caps use -1 for no limit and apply only when the selected year equals maxYear; maxMonth
	 * is 1-based.
	 */
	private static int maxMonth = -1;			// 受限制的最大月份
	private static int maxDay = -1;				// 受限制的最大天数
	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private WheelView hourWheel;
	private WheelView minuteWheel;
	private boolean showTime;					// 是否显示“时间”滚轮
	/**
	 * Read only inside initDateTime, so setCyclic must be called before it to take effect.
	 */
	boolean cyclic = false;						// 所有滚轮是否是闭环
	private Context context;

	/**
	 * Starts without the hour and minute wheels; the context is kept for the dp-to-pixel text size
	 * in initDateTime.
	 */
	public DatePicker(View dateTimePickerView, Context context)
	{
		this.rootView = dateTimePickerView;
		this.showTime = false;
		setView(dateTimePickerView);
		this.context = context;
	}

	public DatePicker(View dateTimePickerView, boolean showTime, Context context)
	{
		this.rootView = dateTimePickerView;
		this.showTime = showTime;
		setView(dateTimePickerView);
		this.context = context;
	}

	public View getView()
	{
		return rootView;
	}

	public void setView(View dateTimePickerView)
	{
		this.rootView = dateTimePickerView;
	}

	public static int getMinYear()
	{
		return minYear;
	}

	public static void setMinYear(int minYear)
	{
		DatePicker.minYear = minYear;
	}

	public static int getMaxYear()
	{
		return maxYear;
	}

	public static void setMaxYear(int maxYear)
	{
		DatePicker.maxYear = maxYear;
	}

	/**
	 * 功能描述：无“时，分”时间的年月日选择
	 * @param year 年
	 * @param month 月
	 * @param day 日
	 */
	public void initDate(int year, int month, int day)
	{
		// 无时分的界面
		initDateTime(year, month, day, 0, 0);

	}

	/**
	 * 功能描述：有“时，分”时间的年月日选择
	 * @param year 年
	 * @param month 月
	 * @param day 日
	 * @param hour 时
	 * @param minute 分
	 */
	public void initDateTime(int year, int month, int day, int hour, int minute)
	{
		// Month numbers are kept as strings because the lookups below compare them against
		// String.valueOf of a 1-based month; February is in neither list and falls through to the
		// leap-year check.
		final String[] monthsBigString = new String[]{"1", "3", "5", "7", "8", "10", "12"};
		final String[] monthsLittleString = new String[]{"4", "6", "9", "11"};
		final List monthsBig = Arrays.asList(monthsBigString);
		final List monthsLittle = Arrays.asList(monthsLittleString);

		// 年
		yearWheel = (WheelView) rootView.findViewById(R.id.year);
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(minYear, maxYear);
		yearWheel.setAdapter(numericWheelAdapter1);
		yearWheel.setCyclic(cyclic);
		yearWheel.setLabel("年");
		// The wheel position is the offset from minYear, e.g. year 2024 with minYear 1990 gives
		// item 34.
		yearWheel.setCurrentItem(year - minYear);

		// 月
		monthWheel = (WheelView) rootView.findViewById(R.id.month);
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(1, 12);
		monthWheel.setAdapter(numericWheelAdapter2);
		monthWheel.setCyclic(cyclic);
		monthWheel.setLabel("月");
		// month is 0-based, as from Calendar.MONTH, so it is already the item index; month 0 shows
		// "1".
		monthWheel.setCurrentItem(month);

		// 日
		dayWheel = (WheelView) rootView.findViewById(R.id.day);
		dayWheel.setCyclic(cyclic);
		// 判断大小月及是否闰年,用来确定"日"的数据
		if (monthsBig.contains(String.valueOf(month+1)))
		{
			dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
		}
		else if (monthsLittle.contains(String.valueOf(month+1)))
		{
			dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
		}
		else
		{
			// 闰年
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
			{
				dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
			}
			else
			{
				dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
			}
		}
		dayWheel.setLabel("日");
		// day is 1-based while items start at 0, so day 15 is item 14.
		dayWheel.setCurrentItem(day - 1);

		// 时, 分
		hourWheel = (WheelView) rootView.findViewById(R.id.hour);
		minuteWheel = (WheelView) rootView.findViewById(R.id.min);
		// The hour and minute adapters start at 0, so each value and its item index are the same.
		if (showTime)
		{
			this.hourWheel.setVisibility(View.VISIBLE);
			this.minuteWheel.setVisibility(View.VISIBLE);

			NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(0, 23);
			this.hourWheel.setAdapter(numericWheelAdapter3);
			this.hourWheel.setCyclic(cyclic);
			this.hourWheel.setLabel("时");
			this.hourWheel.setCurrentItem(hour);

			NumericWheelAdapter numericWheelAdapter4 = new NumericWheelAdapter(0, 59);
			this.minuteWheel.setAdapter(numericWheelAdapter4);
			this.minuteWheel.setCyclic(cyclic);
			this.minuteWheel.setLabel("分");
			this.minuteWheel.setCurrentItem(minute);
		}
		else
		{
			// The hidden wheels are still looked up above because all five wheels get a text size
			// below.
			this.hourWheel.setVisibility(View.GONE);
			this.minuteWheel.setVisibility(View.GONE);
		}

		// 注册监听
		WheelChangeListener wheelListenerYear = new WheelChangeListener()
		{
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				// Rebuilds the month wheel as 1 to 12, so a range narrowed by updateLimits for the
				// maximum year is widened again on leaving that year. It then sizes the day wheel
				// for the current month in the new year and lets updateLimits narrow both if the
				// new year is the maximum.
				int year_num = newValue + minYear;
				// 判断大小月及是否闰年,用来确定"日"的数据
				int maxItem = 12;

				int maxMon = monthWheel.getCurrentItem()+1;

				int monthCount = 1;

				monthWheel.setAdapter(new NumericWheelAdapter(monthCount, maxItem));

				// 判断是否超过可设置最大月份数
				if (maxMon > monthWheel.getAdapter().getItemsCount())
				{
					monthWheel.setCurrentItem(0);
				}

				if (monthsBig.contains(String.valueOf(monthWheel.getCurrentItem()+1)))
				{
					dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
				}
				else if (monthsLittle.contains(String.valueOf(monthWheel.getCurrentItem()+1)))
				{
					dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
				}
				else
				{
					if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0)
					{
						dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
					}
					else
					{
						dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
					}
				}

				// 更新限制的数据
				updateLimits();
			}
		};
		WheelChangeListener wheelListenerMonth = new WheelChangeListener()
		{
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				// newValue is the month item index, so item 1 is February.
				int month_num = newValue + 1;

				// 日
				int old_dayIndex = dayWheel.getCurrentItem();

				// 判断大小月及是否闰年,用来确定"日"的数据
				int year_num = yearWheel.getCurrentItem() + minYear;
				if (monthsBig.contains(String.valueOf(month_num)))
				{
					dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
				}
				else if (monthsLittle.contains(String.valueOf(month_num)))
				{
					dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
				}
				else
				{
					if (((yearWheel.getCurrentItem() + minYear) % 4 == 0 && (yearWheel.getCurrentItem() + minYear) % 100 != 0) || (yearWheel.getCurrentItem() + minYear) % 400 == 0)
					{
						dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
					}
					else
					{
						dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
					}
				}
				// Only the maximum year has caps, so other years skip updateLimits.
				if (year_num == maxYear)
					updateLimits();

				// 重新设定日
				if (old_dayIndex > dayWheel.getAdapter().getItemsCount() - 1)
				{
					dayWheel.setCurrentItem(0);
					dayWheel.refresh();
				}
			}
		};

		// The listeners are attached after the initial positions are set, so those setCurrentItem
		// calls run before these listeners exist.
		this.yearWheel.addChangingListener(wheelListenerYear);
		this.monthWheel.addChangingListener(wheelListenerMonth);

		// 15 dp is converted to pixels for the current screen density and written straight into
		// each wheel's textSize field.
		int textSize = DensityUtils.dpToPx(context, 15);
		dayWheel.textSize = textSize;
		monthWheel.textSize = textSize;
		yearWheel.textSize = textSize;
		hourWheel.textSize = textSize;
		minuteWheel.textSize = textSize;

		// 更新限制数据
		updateLimits();
	}

	/**
	 * 设置限制的日期<p>
	 */
	private void updateLimits()
	{
		// Only narrows ranges, never widens them, and acts only when the selected year is maxYear
		// and a month cap is set. currentMonth is read before the month adapter is replaced, so
		// the day-cap test uses the month as it was. Example with maxYear 2024, maxMonth 6, maxDay
		// 15: on 2024 with June selected, the day wheel becomes 1 to 15 and a later day moves to
		// the 1st. With August selected, the month resets to January and the day to the 1st.
		int currentYear = yearWheel.getCurrentItem()+ minYear;
		int currentMonth = monthWheel.getCurrentItem()+1;
		if (currentYear == maxYear&& -1 != maxMonth)
		{
			int maxMon = monthWheel.getCurrentItem() + 1;
			monthWheel.setAdapter(new NumericWheelAdapter(1, maxMonth));
			boolean isMonthReseted = false;
			if(maxMon > monthWheel.getAdapter().getItemsCount())
			{
				monthWheel.setCurrentItem(0);
				isMonthReseted = true;
			}

			if (currentMonth == maxMonth)
			{
				if (-1 != maxDay)
				{
					int old_dayIndex = dayWheel.getCurrentItem();
					dayWheel.setAdapter(new NumericWheelAdapter(1, maxDay));
					if (old_dayIndex > dayWheel.getAdapter().getItemsCount() - 1 || isMonthReseted)
					{
						dayWheel.setCurrentItem(0);
					}
				}
			}
			else
			{
				if(isMonthReseted)
				{
					dayWheel.setCurrentItem(0);
				}
			}
		}
	}

	/**
	 * 设置可选取的最大月
	 * @param month
	 */
	public void setMaxMonth(int month)
	{
		DatePicker.maxMonth = month;
	}

	/**
	 * 设置可选择的最大日
	 * @param day
	 */
	public void setMaxDay(int day)
	{
		DatePicker.maxDay = day;
	}

	/**
	 * 获取选择的日期
	 * @return 日期时间字符串
	 */
	public String getSelectedDate()
	{
		String dateStr = "";
		StringBuffer sb = new StringBuffer();
		// Positions are turned back into values with the same mappings used in initDateTime.
		int year = yearWheel.getCurrentItem() + minYear;
		int month = monthWheel.getCurrentItem() + 1;
		int day = dayWheel.getCurrentItem() + 1;

		if (!showTime)
		{
			// Builds an unpadded string such as "2024-3-5"; parsing it and formatting it again
			// yields "2024-03-05".
			sb.append(year).append("-").append(month).append("-").append(day);
			try
			{
				Date date = new SimpleDateFormat("yyyy-MM-dd").parse(sb.toString());
				dateStr = new SimpleDateFormat("yyyy-MM-dd").format(date);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			int hour = hourWheel.getCurrentItem();
			int minute = minuteWheel.getCurrentItem();
			sb.append(year).append("-").append(month).append("-").append(day).append(" ").append(hour).append(":")
					.append(minute);
			// Preset to the raw string so that a failed parse in time mode still returns a value.
			dateStr = sb.toString();
			try
			{
				Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(sb.toString());
				dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// In date-only mode dateStr stays empty when parsing fails, so the unpadded text is
		// returned instead.
		return TextUtils.isEmpty(dateStr) ? sb.toString() : dateStr;
	}

	/**
	 * 功能描述：设置是否循环的滚动，默认不允许闭环
	 * @param cyclic 是否闭环
	 */
	public void setCyclic(boolean cyclic)
	{
		// Only stores the flag; wheels already built keep their setting until initDateTime runs
		// again.
		this.cyclic = cyclic;
	}

}
