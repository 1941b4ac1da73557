/*
 * Shows two hour-and-minute pairs, a first time and a second time, in a caller-supplied view and
 * reads them back as a TimeSelection. Call setCyclic if needed, then init to bind and position the
 * wheels, then getSelection. The wheel fields stay null until init runs.
 */
package com.fenbetec.picker;

import android.content.Context;
import android.view.View;

import com.drarinor.applib.utils.DensityUtils;

public class HourMinutePicker
{
	private View rootView;
	public int displayWidth;
	private WheelView firstHourWheel;
	private WheelView firstMinuteWheel;
	private WheelView secondHourWheel;
	private WheelView secondMinuteWheel;
	/**
	 * Defaults to looping wheels; it is read only in init, so setCyclic must come before init.
	 */
	boolean cyclic = true;
	private Context context;

	public HourMinutePicker(View timePickerView, Context context)
	{
		this.rootView = timePickerView;
		this.context = context;
		setView(timePickerView);
	}


	public View getView()
	{
		return rootView;
	}

	public void setView(View timePickerView)
	{
		this.rootView = timePickerView;
	}

	/**
	 * 功能描述：初始化开始时间和结束时间的滚轮
	 * @param firstHour First time
	 * @param firstMinute First time
	 * @param secondHour Last time
	 * @param secondMinute Last time
	 */
	public void init(int firstHour, int firstMinute, int secondHour,
					 int secondMinute)
	{
		firstHourWheel = (WheelView) rootView.findViewById(R.id.wheel_firstHour);
		firstMinuteWheel = (WheelView) rootView.findViewById(R.id.wheel_firstMinute);
		secondHourWheel = (WheelView) rootView.findViewById(R.id.wheel_secondHour);
		secondMinuteWheel = (WheelView) rootView.findViewById(R.id.wheel_secondMinute);

		// 初始化 “开始时间”
		firstHourWheel.setAdapter(new NumericWheelAdapter(0, 23));
		firstHourWheel.setCyclic(cyclic);
		firstHourWheel.setLabel("时");
		// Both adapters start at 0, so hour and minute values are their item indexes; 14:30 is
		// items 14 and 30.
		firstHourWheel.setCurrentItem(firstHour);

		firstMinuteWheel.setAdapter(new NumericWheelAdapter(0, 59));
		firstMinuteWheel.setCyclic(cyclic);
		firstMinuteWheel.setLabel("分");
		firstMinuteWheel.setCurrentItem(firstMinute);

		// 初始化 “结束时间”
		secondHourWheel.setAdapter(new NumericWheelAdapter(0, 23));
		secondHourWheel.setCyclic(cyclic);
		secondHourWheel.setLabel("时");
		secondHourWheel.setCurrentItem(secondHour);

		secondMinuteWheel.setAdapter(new NumericWheelAdapter(0, 59));
		secondMinuteWheel.setCyclic(cyclic);
		secondMinuteWheel.setLabel("分");
		secondMinuteWheel.setCurrentItem(secondMinute);

		// 15 dp is converted to pixels for the current density and applied to all four wheels.
		int textSize = DensityUtils.dpToPx(context, 15);
		firstHourWheel.textSize = textSize;
		firstMinuteWheel.textSize = textSize;
		secondHourWheel.textSize = textSize;
		secondMinuteWheel.textSize = textSize;
	}

	/**
	 * 功能描述：获取选择的开始时间和结束时间
	 * @return  TimeSelection
	 */
	public TimeSelection getSelection()
	{
		// Item indexes equal the values because every adapter here starts at 0, so no offset is
		// added.
		TimeSelection s = new TimeSelection();
		s.firstHour = firstHourWheel.getCurrentItem();
		s.firstMinute = firstMinuteWheel.getCurrentItem();
		s.secondHour = secondHourWheel.getCurrentItem();
		s.secondMinute = secondMinuteWheel.getCurrentItem();
		return s;
	}


	/**
	 * Plain holder for the four values, all 0 until getSelection fills them.
	 */
	public static class TimeSelection
	{
		public TimeSelection()
		{

		}

		public int firstHour = 0;
		public int firstMinute = 0;
		public int secondHour = 0;
		public int secondMinute = 0;
	}

	/**
	 * 功能描述：设置是否循环的滚动，默认允许闭环
	 * @param cyclic 是否闭环
	 */
	public void setCyclic(boolean cyclic)
	{
		// Only stores the flag; wheels already set up keep their looping until init runs again.
		this.cyclic = cyclic;
	}

}
