/*
 * Lets the user pick how a coupon expires and then returns the edited coupon to the caller. The
 * first mode is a number of months, stored as days at 30 per month. The second mode is a fixed
 * start and end date. start launches the screen for a result, and onCreate loads the coupon from
 * the intent or creates a new one, then binds and fills the views. The two mode toggles change the
 * coupon's mode and swap which rows are visible. submit validates the input for the current mode,
 * writes it into the coupon and calls returnResult, which sends the coupon back and finishes.
 */
package com.cx580.paludina.functionModule.coupon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.util.InputValidator;
import com.drarinor.applib.manager.AlertDialogManager;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.CastUtils;
import com.drarinor.applib.utils.DateUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.ActionButton;
import com.fenbetec.picker.dialog.DatePickerDialog2;

/**
 * 设置优惠券时间
 */
public class CouponSettingTimeActivity extends Activity implements View.OnClickListener {

  /**
   * Request code passed to startActivityForResult by start, so the calling activity can match the
   * reply in onActivityResult.
   */
  public static final int REQUEST_CODE = 107;
  /**
   * returnResult sends this custom code rather than RESULT_OK, so callers must compare against
   * this value to detect a saved coupon.
   */
  public static final int RESULT_CODE = 1007;

  /**
   * The same extra key carries the incoming coupon and the coupon returned in the result intent.
   */
  public static final String EXTRA_COUPON = "coupon";

  private TextView startTimeView;
  private TextView endTimeView;
  private ActionButton actionButton;
  private EditText validMonthInput;
  private TextView defaultDescView;

  private View closeView;
  private View defaultTimeView;
  private View line1;
  private View layout2;
  private View line2;

  private View specifyTimeView;
  private View line3;
  private View layout4;
  private View line4;

  /**
   * The coupon being edited, which is never null once loadCoupon has run. It is changed in place
   * and then handed back whole by returnResult.
   */
  private Coupon coupon;

  /**
   * A null activity is silently ignored. A null coupon only leaves out the extra, and loadCoupon
   * then builds a fresh Coupon.
   */
  public static void start(Activity activity, Coupon coupon){
    if (activity == null) {
      return;
    }
    Intent intent = new Intent();
    if (coupon != null){
      intent.putExtra(EXTRA_COUPON,coupon);
    }
    intent.setClass(activity, CouponSettingTimeActivity.class);
    activity.startActivityForResult(intent,REQUEST_CODE);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_coupon_setting_time);
    // The order of these calls matters. fillData reads coupon and the bound views, so loadCoupon
    // and bindViews must both run first or fillData throws a NullPointerException.
    loadCoupon();
    bindViews();
    bindClickListeners();
    fillData();
    AppUtils.setSoftInputAdjustPan(this);
  }

  private void bindViews() {
    actionButton = (ActionButton) findViewById(R.id.action_button);
    defaultDescView = (TextView) findViewById(R.id.tv_defaultDesc);
    startTimeView = (TextView) findViewById(R.id.tv_startTime);
    endTimeView = (TextView) findViewById(R.id.tv_endTime);
    validMonthInput = (EditText) findViewById(R.id.et_validMonthNum);
    closeView = findViewById(R.id.iv_close);
    defaultTimeView = findViewById(R.id.iv_defaultTime);
    line1 = findViewById(R.id.view_line1);
    layout2 = findViewById(R.id.layout_2);
    line2 = findViewById(R.id.view_line2);
    specifyTimeView = findViewById(R.id.iv_specifyTime);
    line3 = findViewById(R.id.view_line3);
    layout4 = findViewById(R.id.layout_4);
    line4 = findViewById(R.id.view_line4);
  }

  private void fillData() {
    endTimeView.setText(coupon.endTime);
    startTimeView.setText(coupon.beginTime);
    // expireDays is a string parsed with a fallback of 0, and integer division truncates. For
    // example, "90" gives 3, "45" gives 1 and "20" gives 0.
    int months = CastUtils.castInt(coupon.expireDays,0)/30;
    validMonthInput.setText(months+"");
    updateExpireTypeView();
  }

  private void loadCoupon() {
    Intent intent = getIntent();
    coupon = (Coupon) intent.getSerializableExtra(EXTRA_COUPON);
    if(coupon == null){
      coupon = new Coupon();
    }
    coupon.initLogicId();
  }

  private void bindClickListeners() {
    closeView.setOnClickListener(this);
    startTimeView.setOnClickListener(this);
    endTimeView.setOnClickListener(this);
    defaultTimeView.setOnClickListener(this);
    specifyTimeView.setOnClickListener(this);
    actionButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // Drops taps that arrive too soon after an earlier one, on every view bound to this listener.
    if (InputValidator.isThrottled()) {
      return;
    }
    int id = v.getId();
    if (id == R.id.iv_close) {
      finish();
    } else if (id == R.id.tv_startTime) {
      pickStartTime();
    } else if (id == R.id.tv_endTime) {
      pickEndTime();
    } else if (id == R.id.iv_defaultTime) {
      // The toggles only switch the coupon's mode and refresh the rows. submit later reads that
      // mode to decide which inputs to validate.
      coupon.setExpireTypeToValidAPieceOfTime();
      updateExpireTypeView();
    } else if (id == R.id.iv_specifyTime) {
      coupon.setExpireTypeToValidBeforeSpecifcDay();
      updateExpireTypeView();
    } else if (id == R.id.action_button) {
      submit();
    }
  }

  /**
   * Syncs the two toggle selections and the paired row visibility with the coupon's current mode.
   * The month-based mode shows layout2 and line2, and the date mode shows layout4 and line4.
   */
  private void updateExpireTypeView() {

    if (coupon.isValidAPieceOfTime()) {
      defaultDescView.setVisibility(View.GONE);
      defaultTimeView.setSelected(true);
      specifyTimeView.setSelected(false);
      layout2.setVisibility(View.VISIBLE);
      line2.setVisibility(View.VISIBLE);
      layout4.setVisibility(View.GONE);
      line4.setVisibility(View.GONE);
    } else {
      defaultDescView.setVisibility(View.VISIBLE);
      // Uses the same 30-day month as fillData. For example, expireDays "90" shows "(购买后3个月有效)",
      // while "20" gives 0 and shows the generic hint.
      int months = CastUtils.castInt(coupon.expireDays,0)/30;
      if (months < 1) {
        defaultDescView.setText("可以设置指定天数有效");
      } else {
        defaultDescView.setText("(购买后" + months + "个月有效)");
      }
      specifyTimeView.setSelected(true);
      defaultTimeView.setSelected(false);
      layout2.setVisibility(View.GONE);
      line2.setVisibility(View.GONE);
      layout4.setVisibility(View.VISIBLE);
      line4.setVisibility(View.VISIBLE);
    }
  }

  private void submit() {
    if (coupon.isValidAPieceOfTime()) {
      //统一按30天为一个月计算
      int months = CastUtils.castInt(validMonthInput.getText().toString(), 0);
      // Empty or non-numeric input parses to 0 and is rejected here along with negative values.
      // Only whole months of 1 or more pass.
      if (months < 1) {
        ToastUtils.showToastQuick("有效使用月份需大于0");
        return;
      }
      // Converts months back into days, so an input of 3 stores "90" and fillData will show 3
      // again on the next open.
      coupon.expireDays = (months*30)+"";
      returnResult();
    }else{
      String startTime = startTimeView.getText().toString();
      String endTime = endTimeView.getText().toString();
      long currentMillis = DateUtils.getCurrentMillis();
      // Adding one day to both dates keeps their relative order but moves each a day later for the
      // comparison with the current time. This means a date equal to today is not treated as
      // already past.
      long startMills = DateUtils.parseToMillis("yyyy-MM-dd", startTime)+ DateUtils.daysToMillis(1);
      long endMills = DateUtils.parseToMillis("yyyy-MM-dd", endTime)+ DateUtils.daysToMillis(1);
      String result = "";
      // Checks run in order and only the first failing message is shown. The "请选择" text counts as
      // an unset date, just like empty text.
      if (TextUtils.isEmpty(startTime) || startTime.equals("请选择")) {
        result = getString(R.string.coupon_start_time_input_hint);
      } else if (TextUtils.isEmpty(endTime) || endTime.equals("请选择")) {
        result = getString(R.string.coupon_end_time_input_hint);
      } else if (startMills > endMills) {
        result = "结束日期不能小于开始日期, 请重新选择";
      } else if (endMills < currentMillis) {
        result = "结束日期不能小于当前日期，请重新选择";
      }

      if (!TextUtils.isEmpty(result)){
        ToastUtils.showToastQuick(result);
        return;
      }
      // The dates are written into the coupon only after every check has passed.
      coupon.endTime = endTime;
      coupon.beginTime = startTime;

      // A start date before now needs confirmation. On cancel the screen stays open, but the
      // coupon already holds the new dates.
      if (startMills< currentMillis){
        AlertDialogManager.showCustomDialog(this, "", "优惠券开始时间小于当前日期，是否确认创建", "取消", "创建", null, new AlertDialogManager.DialogClickListener() {
          @Override
          public void onClick(AlertDialog dialog) {
            AlertDialogManager.dismissDialog(dialog);
            returnResult();
          }
        },false,true);
      }else{
        returnResult();
      }

    }
  }

  /**
   * Always replies with RESULT_CODE and the whole coupon, then closes the screen.
   */
  private void returnResult() {
    Intent data = new Intent();
    data.putExtra(EXTRA_COUPON,coupon);
    setResult(RESULT_CODE,data);
    finish();
  }

  private void pickEndTime() {
    // The picker opens at the date currently shown. Cancelling leaves the previous text unchanged.
    new DatePickerDialog2().show(this,endTimeView.getText().toString(), new DatePickerDialog2.DateCallback() {
      @Override
      public void onDateSelected(String date) {
        endTimeView.setText(date);
      }

      @Override
      public void cancel() {

      }
    });
  }

  private void pickStartTime() {
    new DatePickerDialog2().show(this,startTimeView.getText().toString(), new DatePickerDialog2.DateCallback() {
      @Override
      public void onDateSelected(String date) {
        startTimeView.setText(date);
      }

      @Override
      public void cancel() {

      }
    });
  }

}
