/*
 * Form screen that edits one coupon's name, amount or discount, cap count and date range, then
 * returns it to the caller. start launches it with request code 104 and the coupon as an extra.
 * onCreate reads the coupon, or makes a new one, then binds and fills the views. The coupon's
 * fields are written from the form only when Save passes validation, and the coupon then goes back
 * with result code 1002. validateInput also reads and writes the static
 * HuoDongEditActivity.coupons list, so every coupon there keeps the same cap count as the first.
 */
package com.cx580.paludina.functionModule.coupon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.common.StateActivity;
import com.cx580.paludina.functionModule.huoDong.view.HuoDongEditActivity;
import com.cx580.paludina.util.InputValidator;
import com.drarinor.applib.manager.AlertDialogManager;
import com.drarinor.applib.utils.CastUtils;
import com.drarinor.applib.utils.DateUtils;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.ColumnView;
import com.fenbetec.picker.dialog.DatePickerDialog2;

import java.util.Calendar;

public class CouponEditActivity extends StateActivity {
    /**
     * The same key is used for the coupon passed in and for the one returned in the result Intent.
     */
    public static final String EXTRA_COUPON = "coupon"; //编辑的优惠券对象

    private ColumnView nameView;  //电子券名称
    private ColumnView discountView; //电子券金额
    private ColumnView countView; //电子券张数
    private ColumnView startTimeView; //开始时间
    private ColumnView endTimeView; //结束时间
    private TextView saveView; //保存
    private TextView zheKouView; //折扣券
    private TextView daiJinView; //代金券

    /**
     * Never null after readCouponFromIntent; a fresh Coupon is used when none is passed.
     */
    private Coupon coupon = null; //编辑的优惠券

    /**
     * Does nothing without an activity; with a null coupon the screen opens on a new, empty one.
     */
    public static void start(Activity activity, Coupon coupon) {
        if (activity == null)
            return;
        Intent intent = new Intent();
        if (coupon != null)
            intent.putExtra(EXTRA_COUPON, coupon);
        intent.setClass(activity, CouponEditActivity.class);
        activity.startActivityForResult(intent, 104);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run before the listeners and fillViews, which all read coupon.
        this.readCouponFromIntent();

        String pageName = getResources().getString(R.string.page_name_coupon_edit);
        setPageName(pageName);

        setContentView(R.layout.activity_coupon_edit);
        initTitleBar(pageName);

        bindViews();
        bindListeners();
        fillViews();
    }

    private void bindViews() {
        nameView = (ColumnView) findViewById(R.id.cv_name);
        discountView = (ColumnView) findViewById(R.id.cv_discount);
        countView = (ColumnView) findViewById(R.id.cv_count);
        startTimeView = (ColumnView) findViewById(R.id.cv_startTime);
        endTimeView = (ColumnView) findViewById(R.id.cv_endTime);
        saveView = (TextView) findViewById(R.id.tv_save);
        zheKouView = (TextView) findViewById(R.id.tv_zheKou);
        daiJinView = (TextView) findViewById(R.id.tv_daiJIn);
    }

    /**
     * updateTypeSelection runs first because it clears the value field; the stored discount or
     * amount is written after it, so the clear does not wipe the loaded value.
     */
    private void fillViews() {

        // 设置默认状态
        updateTypeSelection();

        // 根据优惠券类型设置文字
        zheKouView.setSelected(coupon.isDiscountType());
        daiJinView.setSelected(!zheKouView.isSelected());
        nameView.setTextRight(coupon.name);
        discountView.setTextRight(coupon.isDiscountType() ? coupon.discount : coupon.amount);
        countView.setTextRight(coupon.couponNum);

        //如果时间为空, 则默认开始时间为当天, 截止时间为30天后
        String nowDateTime = DateUtils.formatCalendar(Calendar.getInstance(), "yyyy-MM-dd");
        String defaultEndDateTime = DateUtils.formatDate(DateUtils.getDateAfterDays(30), "yyyy-MM-dd");
        // Empty dates are filled in on the coupon itself as well as in the views, as today and 30
        // days later, so validation and saving both see them.
        if (TextUtils.isEmpty(coupon.beginTime)) {
            coupon.beginTime = nowDateTime;
        }
        if (TextUtils.isEmpty(coupon.endTime)) {
            coupon.endTime = defaultEndDateTime;
        }
        startTimeView.setTextRight(coupon.beginTime);
        endTimeView.setTextRight(coupon.endTime);

        // The count field gets a whole-number keyboard, and the discount field allows a decimal point.
        countView.getTvRight().setInputType(InputType.TYPE_CLASS_NUMBER);
        discountView.getTvRight().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    /**
     * initLogicId gives a new coupon its id here, so validateInput can compare it with the first
     * coupon in the shared list.
     */
    private void readCouponFromIntent() {
        coupon = (Coupon) getIntent().getSerializableExtra(EXTRA_COUPON);

        if (coupon == null)
            coupon = new Coupon();

        coupon.initLogicId();
    }

    /**
     * All clicks go to this activity's onClick.
     */
    private void bindListeners() {
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        zheKouView.setOnClickListener(this);
        daiJinView.setOnClickListener(this);
        saveView.setOnClickListener(this);

        // When the text no longer fits the discount or amount format for the current type, what
        // was just typed is dropped. The watcher is removed while the text is rewritten, so
        // setTextRight does not re-enter it. It is added again afterwards, and the cursor goes
        // back to the end.
        discountView.getTvRight().addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // start and count mark the span just inserted. If the check rejects "8.55" after a
                // "5" was typed at index 3, substring(0, 3) + substring(4) leaves "8.5".
                String text = discountView.getTextRight();
                // An empty field is never checked, so clearing it is always allowed.
                if (text.length() > 0) {
                    discountView.getTvRight().removeTextChangedListener(this);
                    // The rule follows the coupon's current type, which the type buttons change at
                    // once.
                    if (coupon.isDiscountType()) {
                        if (!StringUtils.isDiscountFormat(text))
                            text = text.substring(0, start) + text.substring(start + count);
                    } else {
                        if (!StringUtils.isValidAmount(text))
                            text = text.substring(0, start) + text.substring(start + count);
                    }
                    discountView.setTextRight(text);
                    ((EditText) discountView.getTvRight()).setSelection(text.length());
                    discountView.getTvRight().addTextChangedListener(this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The value is cleared because a discount and an amount follow different formats; the label
     * and hint are then set to match the selected type.
     */
    private void updateTypeSelection() {
        discountView.setTextRight("");
        if (coupon.isDiscountType()) {
            zheKouView.setSelected(true);
            daiJinView.setSelected(false);
            discountView.setTextLeft("折扣设置");
            discountView.setTextRightHint(getString(R.string.coupon_discount_input_hint));
        } else {
            zheKouView.setSelected(false);
            daiJinView.setSelected(true);
            discountView.setTextLeft("折扣金额");
            discountView.setTextRightHint(getString(R.string.coupon_discount_value_hint));
        }
    }

    @Override
    public void onClick(View v) {

        // A throttled click is ignored completely, including the base onClick.
        if (InputValidator.isThrottled()) {
            return;
        }

        int id = v.getId();

        if (id == R.id.cv_startTime) {
            // 选择开始时间
            pickStartTime();

        } else if (id == R.id.cv_endTime) {
            // 选择结束时间
            pickEndTime();

        } else if (id == R.id.tv_zheKou) {
            // Switching type changes the coupon at once and clears the value field.
            coupon.changeCouponTypeToZheKou();
            updateTypeSelection();

        } else if (id == R.id.tv_daiJIn) {
            coupon.changeCouponTypeToXianJin();
            updateTypeSelection();

        } else if (id == R.id.tv_save) {
            // 保存
            String errorMessage = validateInput();

            // On a validation error, onClick returns after the toast and skips super.onClick.
            if (!TextUtils.isEmpty(errorMessage)) {
                // 输入验证有误
                ToastUtils.showToastQuick(errorMessage);
                return;
            }

            String startTimeStr = startTimeView.getTextRight();
            // Adding a day makes this the end of the start date. A start of today passes without a
            // prompt, while a start of yesterday ends at today's midnight, earlier than now, and
            // asks for confirmation.
            long startTimeLong = DateUtils.parseToMillis("yyyy-MM-dd", startTimeStr) + DateUtils.daysToMillis(1); //加一天, 即开始日期当天结束时
            long now = DateUtils.getCurrentMillis();

            if (startTimeLong < now) {
                // In this case saving happens only through the confirm button; the cancel button
                // has no listener, so the form stays open.
                AlertDialogManager.showCustomDialog(activity, "",
                        "优惠券开始时间小于当前日期，是否确认创建",
                        "取消", "创建", null, new AlertDialogManager.DialogClickListener() {
                            @Override
                            public void onClick(AlertDialog dialog) {
                                AlertDialogManager.dismissDialog(dialog);
                                saveCoupon();
                            }
                        }, false, true);
            } else {
                saveCoupon();
            }
        }

        super.onClick(v);
    }

    /**
     * Reads the form back into coupon. The placeholder text is stored as an empty date, and the
     * selected tab decides the type code. Only the discount or the amount is written, so the other
     * keeps its old value. Result code 1002 with the coupon tells the caller that a coupon was
     * saved.
     */
    private void saveCoupon() {

        coupon.endTime = endTimeView.getTextRight().equals(getString(R.string.please_select)) ? "" : endTimeView.getTextRight();
        coupon.beginTime = startTimeView.getTextRight().equals(getString(R.string.please_select)) ? "" : startTimeView.getTextRight();
        coupon.couponNum = countView.getTextRight();
        coupon.name = nameView.getTextRight();

        if (zheKouView.isSelected()) {
            // 折扣
            coupon.couponTypeCode = "3"; // 3代表折扣券
            coupon.discount = discountView.getTextRight();
        } else {
            coupon.couponTypeCode = "1"; // 1代表现金券
            coupon.amount = discountView.getTextRight();
        }


        Intent intent = new Intent();
        intent.putExtra(EXTRA_COUPON, coupon);
        setResult(1002, intent);
        finishIfAllowed();
    }

    /**
     * The picker opens on the current text and writes the chosen date only to the view; the coupon
     * gets the date in saveCoupon.
     */
    private void pickEndTime() {
        // 日期选择器
        DatePickerDialog2 datePicker2 = new DatePickerDialog2();
        datePicker2.show(this, endTimeView.getTextRight(), new DatePickerDialog2.DateCallback() {
            @Override
            public void onDateSelected(String date) {
                endTimeView.setTextRight(date);
            }

            @Override
            public void cancel() {
            }
        });
    }

    private void pickStartTime() {
        // 日期选择器
        DatePickerDialog2 datePicker2 = new DatePickerDialog2();
        datePicker2.show(this, startTimeView.getTextRight(), new DatePickerDialog2.DateCallback() {

            @Override
            public void onDateSelected(String date) {
                startTimeView.setTextRight(date);
            }

            @Override
            public void cancel() {

            }
        });
    }

    /**
     * Returns the first failing check in the order shown, or an empty string when all pass. Start
     * and end are both taken as the end of their day, so an end date equal to the start date, or
     * to today, passes.
     */
    private String validateInput() {
        String errorMessage = "";

        // 获取输入
        String name = nameView.getTextRight();
        String discount = discountView.getTextRight();
        String startTime = startTimeView.getTextRight();
        String endTime = endTimeView.getTextRight();
        // The count is read as an int with 0 as the castInt fallback and is used for the
        // shared-count rules below.
        int count = CastUtils.castInt(countView.getTextRight(), 0);
        long now = DateUtils.getCurrentMillis();
        long startTimeLong = DateUtils.parseToMillis("yyyy-MM-dd", startTime) + DateUtils.daysToMillis(1); //加一天, 即开始日期当天结束时
        long endTimeLong = DateUtils.parseToMillis("yyyy-MM-dd", endTime) + DateUtils.daysToMillis(1); //最晚在结束日期的23:59:59

        if (TextUtils.isEmpty(name)) {
            errorMessage = getString(R.string.coupon_name_input_hint);
        } else if (TextUtils.isEmpty(discount)) {
            errorMessage = coupon.isDiscountType() ? getString(R.string.coupon_discount_input_hint) : getString(R.string.coupon_discount_value_hint);
        } else if (TextUtils.isEmpty(countView.getTextRight())) {
            errorMessage = getString(R.string.coupon_top_count_input_hint);
        } else if (TextUtils.isEmpty(startTimeView.getTextRight()) || startTimeView.getTextRight().equals("请选择")) {
            errorMessage = getString(R.string.coupon_start_time_input_hint);
        } else if (TextUtils.isEmpty(endTimeView.getTextRight()) || endTimeView.getTextRight().equals("请选择")) {
            errorMessage = getString(R.string.coupon_end_time_input_hint);
        } else if (startTimeLong > endTimeLong) {
            errorMessage = "结束日期不能小于开始日期, 请重新选择";
        } else if (endTimeLong < now) {
            errorMessage = "结束日期不能小于当前日期，请重新选择";
        }

        // 多张优惠券, 对张数进行处理
        if (HuoDongEditActivity.coupons.size() > 0) {
            // All coupons in the list share the cap count of the first one, matched by logicId.
            // Editing the first coupon copies its count into every coupon once the other checks
            // have passed. Any other coupon must match the first one's count.
            Coupon firstCoupon = HuoDongEditActivity.coupons.get(0);
            int firstCount = CastUtils.castInt(firstCoupon.couponNum, 0);
            if (firstCoupon.getLogicId().equals(this.coupon.getLogicId())) {
                // 如果是第一张, 则同步修改其余优惠券的张数
                if (TextUtils.isEmpty(errorMessage)) {
                    // The counts are rewritten during validation, before the past-start
                    // confirmation, so they stay changed even when that dialog is cancelled.
                    for (Coupon tempCoupon : HuoDongEditActivity.coupons) {
                        tempCoupon.couponNum = "" + count;
                    }
                }
            } else {
                // This message is set after the chain above, so it replaces any error found there.
                if (firstCount != count) {
                    // 如果不是第一张, 则需要与第一张数量一致
                    errorMessage = "封顶张数与第一张优惠券不一致";
                }
            }
        }

        return errorMessage;
    }

}
