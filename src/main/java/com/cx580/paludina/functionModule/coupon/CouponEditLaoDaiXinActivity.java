/*
 * Edit screen for a coupon that is always saved as a cash coupon, with a name, an amount and a
 * validity row. The validity is edited in CouponSettingTimeActivity, and its result (code 1007)
 * copies only the validity fields back into coupon. Save validates the name and amount, forces the
 * cash type and returns the coupon with RESULT_CODE_SAVED to a caller that started the screen with
 * REQUEST_CODE_EDIT.
 */
package com.cx580.paludina.functionModule.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.common.StateActivity;
import com.cx580.paludina.util.InputValidator;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.CastUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.ColumnView;

public class CouponEditLaoDaiXinActivity extends StateActivity {
    /**
     * start uses this request code; onActivityResult here does not check request codes.
     */
    public static final int REQUEST_CODE_EDIT = 106; //编辑优惠券的request代码
    public static final int RESULT_CODE_SAVED = 1006; //编辑优惠券的result代码
    public static final String EXTRA_COUPON = "coupon"; //编辑的优惠券对象

    private ColumnView nameView;  //电子券名称
    private ColumnView discountView; //电子券金额
    private ColumnView validTimeView; //有效期
    private TextView saveView; //保存

    /**
     * Target of the focus taken in onClick.
     */
    private EditText requestFocusView;
    private Coupon coupon = null; //编辑的优惠券

    public static void start(Activity activity, Coupon coupon) {
        if (activity == null)
            return;
        Intent intent = new Intent();
        if (coupon != null)
            intent.putExtra(EXTRA_COUPON, coupon);
        intent.setClass(activity, CouponEditLaoDaiXinActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE_EDIT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.readCouponFromIntent();

        String pageName = getResources().getString(R.string.page_name_coupon_edit);
        setPageName(pageName);

        setContentView(R.layout.activity_coupon_edit_laodaixin);
        initTitleBar(pageName);

        bindViews();
        bindListeners();
        fillViews();

        AppUtils.setSoftInputAdjustPan(this);
    }

    private void bindViews() {
        nameView = (ColumnView) findViewById(R.id.cv_name);
        discountView = (ColumnView) findViewById(R.id.cv_discount);
        validTimeView = (ColumnView) findViewById(R.id.cv_validTime);
        saveView = (TextView) findViewById(R.id.tv_save);
        requestFocusView = (EditText) findViewById(R.id.et_requestFocus);
    }

    /**
     * The validity text set from beginTime is always replaced by refreshValidTimeText, because
     * getExpireType maps every value to one of its three branches.
     */
    private void fillViews() {

        nameView.setTextRight(coupon.name);
        discountView.setTextRight(coupon.isDiscountType() ? coupon.discount : coupon.amount);
        validTimeView.setTextRight(coupon.beginTime);

        // Only the amount field gets a numeric keyboard, with a decimal point allowed.
        discountView.getTvRight().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        refreshValidTimeText();
    }

    private void readCouponFromIntent() {
        coupon = (Coupon) getIntent().getSerializableExtra(EXTRA_COUPON);

        if (coupon == null)
            coupon = new Coupon();

        coupon.initLogicId();
    }

    private void bindListeners() {
        validTimeView.setOnClickListener(this);
        saveView.setOnClickListener(this);
    }

    /**
     * Builds the validity text from the coupon's expire type. Type "2" with expireDays "60" shows
     * 领取后2个月有效, and type "0" shows the forever text. Type "1" shows begin至end, or nothing while
     * either date is empty.
     */
    public void refreshValidTimeText() {
        if (coupon.isValidAPieceOfTime()) {
            validTimeView.setTextRight(coupon.getExpireMonthStr());
        } else if (coupon.isValidForever()) {
            validTimeView.setTextRight("领取后永久有效");
        } else if (coupon.isValidBeforeSpecifcDay()) {
            if (TextUtils.isEmpty(coupon.beginTime)|| TextUtils.isEmpty(coupon.endTime)) {
                validTimeView.setTextRight("");
            } else {
                validTimeView.setTextRight(coupon.beginTime + "至" + coupon.endTime);
            }

        }
    }

    @Override
    public void onClick(View v) {

        if (InputValidator.isThrottled()) {
            return;
        }

        // 取走焦点, 不影响输入
        requestFocusView.requestFocus();

        int id = v.getId();

        if (id == R.id.cv_validTime) {
            // The coupon is passed to the time screen as it is now; that screen's answer arrives
            // in onActivityResult.
            CouponSettingTimeActivity.start(this, coupon);
        } else if (id == R.id.tv_save) {
            // 保存
            String errorMessage = validateInput();

            if (!TextUtils.isEmpty(errorMessage)) {
                // 输入验证有误
                ToastUtils.showToastQuick(errorMessage);
                return;
            }

            saveCoupon();
        }

        super.onClick(v);
    }

    /**
     * The type is set to cash whatever it was before, so only amount is written and discount keeps
     * its old value.
     */
    private void saveCoupon() {

        coupon.name = nameView.getTextRight();
        coupon.changeCouponTypeToXianJin(); // 老带新只需要现金券
        coupon.amount = discountView.getTextRight();

        Intent intent = new Intent();
        intent.putExtra(EXTRA_COUPON, coupon);
        setResult(RESULT_CODE_SAVED, intent);
        finishIfAllowed();
    }

    /**
     * The name must be non-empty and the amount above 0.0001, with 0 as the castDouble fallback,
     * so a fallback value fails too.
     */
    private String validateInput() {
        String errorMessage = "";

        // 获取输入
        String name = nameView.getTextRight();
        double discount = CastUtils.castDouble(discountView.getTextRight(), 0d);

        if (TextUtils.isEmpty(name)) {
            errorMessage = getString(R.string.coupon_name_input_hint);
        } else if (discount < 0.0001) {
            errorMessage = "优惠金额需大于0";
        }

        return errorMessage;
    }

    /**
     * Only result code 1007 with a coupon is used. Its begin and end dates, expireType and
     * expireDays replace this coupon's, while the name and amount typed here stay in the views.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1007 && data != null) {
            Coupon sourceCoupon = (Coupon) data.getSerializableExtra("coupon");
            if (sourceCoupon != null) {
                coupon.beginTime = sourceCoupon.beginTime;
                coupon.endTime = sourceCoupon.endTime;
                coupon.expireType = sourceCoupon.expireType;
                coupon.expireDays = sourceCoupon.expireDays;
                refreshValidTimeText();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
