/*
 * Shows a date-only picker dialog in three forms: the default year range, a range set by offsets
 * from the shown year, or a range ending today with month and day caps. Each form inflates the
 * time_picker layout, builds a new DatePicker, starts it at the parsed currentDate or at today,
 * sets the static year range and caps, and calls initDate. It then wires both buttons so confirm
 * reports getSelectedDate and either one closes the dialog. The picker and dialog fields are
 * replaced on every show.
 */
package com.fenbetec.picker.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.drarinor.applib.widget.CommonDialog;
import com.fenbetec.picker.DatePicker;
import com.fenbetec.picker.DateUtils;
import com.fenbetec.picker.R;
import com.fenbetec.picker.ScreenHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePickerDialog2
{
	DatePicker picker;
	CommonDialog dialog;

	/**
	 *
	 * 功能描述：显示日期选择Dialog界面
	 * @param context
	 */
	public void show(Context context, String currentDate, final DateCallback callback)
	{
		final View view = createView(context, currentDate, callback);
		dialog = new CommonDialog.Builder(context).setContentView(view).create();
		dialog.show();
	}

	/**
	 *
	 * 功能描述：日期选择Dialog界面
	 * @param context
	 * @param currentDate
	 */
	private View createView(Context context, String currentDate, final DateCallback callback)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.time_picker, null);

		// The context is cast to Activity, so every show variant needs an Activity context.
		ScreenHelper helper = new ScreenHelper((Activity) context);
		picker = new DatePicker(view, context);
		picker.displayWidth = helper.getScreenWidth();

		// Holds today's date unless currentDate passes the yyyy-MM-dd check and parses.
		Calendar c = Calendar.getInstance();
		// 判断日期是否能被正确解析。如果解析失败，显示当前日期
		if (DateUtils.isValidDate(currentDate, "yyyy-MM-dd"))
		{
			try {
				Date parseDate = new SimpleDateFormat("yyyy-MM-dd").parse(currentDate);
				c.setTime(parseDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		final int year = c.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, which is the form initDate expects.
		final int month = c.get(Calendar.MONTH);
		final int day = c.get(Calendar.DAY_OF_MONTH);

		// The year range and caps are static, so the range and caps that another show variant set
		// earlier are put back to DatePicker's defaults here.
		picker.setMinYear(DatePicker.DEFAULT_MIN_YEAR);
		picker.setMaxYear(DatePicker.DEFAULT_MAX_YEAR);
		picker.setMaxMonth(-1);
		picker.setMaxDay(-1);
		picker.initDate(year, month, day);

		Button btnYes = (Button) view.findViewById(R.id.btn_confirm);
		Button btnNo = (Button) view.findViewById(R.id.btn_cancel);

		View.OnClickListener listener = new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Confirm passes the formatted date, e.g. "2024-03-05"; cancel only closes the
				// dialog.
				if (v.getId() == R.id.btn_confirm)
				{
					callback.onDateSelected(picker.getSelectedDate());
				}
				else if (v.getId() == R.id.btn_cancel)
				{

				}
				if (dialog != null && dialog.isShowing())
				{
					dialog.dismiss();
				}
			}
		};

		btnYes.setOnClickListener(listener);
		btnNo.setOnClickListener(listener);
		return view;
	}

	/**
	 *
	 * 功能描述：显示日期选择Dialog界面
	 * @param context
	 * @param currentDate
	 * @param maxYear
	 * @param minYear
	 */
	public void show(Context context, String currentDate, int maxYear, int minYear, final DateCallback callback)
	{
		final View view = createViewWithYearRange(context, currentDate, maxYear, minYear, callback);
		dialog = new CommonDialog.Builder(context).setContentView(view).create();
		dialog.show();
	}

	/**
	 *
	 * 功能描述：日期选择Dialog界面
	 * @param currentDate
	 * @param maxYear
	 * @param minYear
	 */
	private View createViewWithYearRange(Context context, String currentDate,
													   int maxYear, int minYear, final DateCallback callback)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.time_picker, null);

		ScreenHelper helper = new ScreenHelper((Activity) context);
		picker = new DatePicker(view, context);
		picker.displayWidth = helper.getScreenWidth();

		Calendar c = Calendar.getInstance();
		// 判断日期是否能被正确解析。如果解析失败，显示当前日期
		if (DateUtils.isValidDate(currentDate, "yyyy-MM-dd"))
		{
			try {
				Date parseDate = new SimpleDateFormat("yyyy-MM-dd").parse(currentDate);
				c.setTime(parseDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		// Both arguments are offsets from the shown year: year 2024 with minYear -10 and maxYear 5
		// gives 2014 to 2029.
		picker.setMinYear(year + minYear);
		picker.setMaxYear(year + maxYear);
		// Month and day caps left by the time variant are lifted.
		picker.setMaxMonth(-1);
		picker.setMaxDay(-1);

		picker.initDate(year, month, day);

		Button btnYes = (Button) view.findViewById(R.id.btn_confirm);
		Button btnNo = (Button) view.findViewById(R.id.btn_cancel);

		View.OnClickListener listener = new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (v.getId() == R.id.btn_confirm)
				{
					callback.onDateSelected(picker.getSelectedDate());
				}
				else if (v.getId() == R.id.btn_cancel)
				{

				}
				if (dialog != null && dialog.isShowing())
				{
					dialog.dismiss();
				}
			}
		};

		btnYes.setOnClickListener(listener);
		btnNo.setOnClickListener(listener);
		return view;
	}

	/**
	 *
	 * 功能描述：时间选择Dialog显示
	 * @param context
	 * @param currentDate
	 * @param maxYear
	 * @param minTime
	 */
	public void show(Context context, String currentDate, int maxYear, boolean minTime, final DateCallback callback)
	{
		final View view = createViewWithTime(context, currentDate, maxYear, minTime, callback);
		dialog = new CommonDialog.Builder(context).setContentView(view).create();
		dialog.show();
	}

	/**
	 *
	 * 功能描述：时间选择Dialog界面
	 * @param context
	 * @param currentDate
	 * @param maxYear
	 * @param minTime
	 */
	private View createViewWithTime(Context context, String currentDate,
													 int maxYear, boolean minTime, final DateCallback callback)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.time_picker, null);

		ScreenHelper helper = new ScreenHelper((Activity) context);
		picker = new DatePicker(view, context);
		picker.displayWidth = helper.getScreenWidth();

		// Today's date supplies the upper bound and the caps.
		Calendar todayCal = Calendar.getInstance();
		int todayYear = todayCal.get(Calendar.YEAR);
		int todayMonth = todayCal.get(Calendar.MONTH);
		int todayDay = todayCal.get(Calendar.DAY_OF_MONTH);

		Calendar c = Calendar.getInstance();
		// 判断日期是否能被正确解析。如果解析失败，显示当前日期
		if (DateUtils.isValidDate(currentDate, "yyyy-MM-dd"))
		{
			try {
				Date parseDate = new SimpleDateFormat("yyyy-MM-dd").parse(currentDate);
				c.setTime(parseDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		final int year = c.get(Calendar.YEAR);
		final int month = c.get(Calendar.MONTH);
		final int day = c.get(Calendar.DAY_OF_MONTH);

		// maxYear is used here as an offset for the lower bound: year 2024 with maxYear -50 gives
		// 1974, and the upper bound is the current year.
		picker.setMinYear(year + maxYear);
		picker.setMaxYear(todayYear);
		// Calendar.MONTH is 0-based but updateLimits compares the cap with 1-based months, hence
		// the + 1. With today as 15 June, the current year stops at June and June stops at the
		// 15th.
		picker.setMaxMonth(todayMonth + 1);
		picker.setMaxDay(todayDay);

		// Set before initDate, which is where DatePicker reads the flag; the other variants build
		// a new picker whose flag defaults to off.
		picker.setCyclic(minTime);
		picker.initDate(year, month, day);

		Button btnYes = (Button) view.findViewById(R.id.btn_confirm);
		Button btnNo = (Button) view.findViewById(R.id.btn_cancel);

		View.OnClickListener listener = new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (v.getId() == R.id.btn_confirm)
				{
					callback.onDateSelected(picker.getSelectedDate());
				}
				else if (v.getId() == R.id.btn_cancel)
				{

				}
				if (dialog != null && dialog.isShowing())
				{
					dialog.dismiss();
				}
			}
		};

		btnYes.setOnClickListener(listener);
		btnNo.setOnClickListener(listener);
		return view;
	}

	
	/**
	 * onDateSelected receives the string from DatePicker.getSelectedDate.
	 */
	public interface DateCallback
	{
		void onDateSelected(String selectedDate);
		void cancel();
	}
}
