/*
 * Drives the cash-coupon edit screen under Robolectric, opening it from a plain host activity as
 * the app would. The first test sets the validity in months through the time-setting screen, fills
 * in a name and an amount, saves, and reads the Coupon back from the result intent. The second
 * test checks the toast refusals for a missing name and for zero months. No real activity stack
 * runs here, so results between screens are passed by hand with receiveResult.
 */
package com.cx580.paludina.functionModule.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.cx580.paludina.R;
import com.drarinor.applib.widget.ColumnView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CouponEditLaoDaiXinActivityTest {

    /** A tap after a pause, so the app's double-tap guard (600 ms of wall time) lets it through. */
    static void click(View view) {
        try {
            Thread.sleep(650);
        } catch (InterruptedException e) {
            // If the pause is interrupted, the test fails instead of tapping early.
            throw new AssertionError(e);
        }
        view.performClick();
    }

    private CouponEditLaoDaiXinActivity open(Coupon coupon) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // start only fires an intent from the host. That intent is taken back and used to build
        // the screen, so the extras set by start reach it.
        CouponEditLaoDaiXinActivity.start(host, coupon);
        Intent started = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(CouponEditLaoDaiXinActivity.class, started).setup().get();
    }

    @Test
    public void validityInMonthsComesBackAndTheCashCouponIsReturned() {
        // Opened with no coupon passed in.
        CouponEditLaoDaiXinActivity screen = open(null);

        click(screen.findViewById(R.id.cv_validTime));
        Intent timeIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(CouponSettingTimeActivity.class.getName(), timeIntent.getComponent().getClassName());
        CouponSettingTimeActivity time = Robolectric.buildActivity(CouponSettingTimeActivity.class, timeIntent).setup().get();
        ((EditText) time.findViewById(R.id.et_validMonthNum)).setText("3");
        click(time.findViewById(R.id.action_button));
        assertEquals(CouponSettingTimeActivity.RESULT_CODE, shadowOf(time).getResultCode());
        // Delivers the time screen's result code and intent to the coupon screen against the
        // intent that opened it, as if that screen had returned.
        shadowOf(screen).receiveResult(timeIntent, shadowOf(time).getResultCode(), shadowOf(time).getResultIntent());
        // Entering 3 on the time screen makes the validity row show the three-month text.
        assertEquals("领取后3个月有效", ((ColumnView) screen.findViewById(R.id.cv_validTime)).getTextRight());

        ((ColumnView) screen.findViewById(R.id.cv_name)).setTextRight("老客十元券");
        ((ColumnView) screen.findViewById(R.id.cv_discount)).setTextRight("10");
        click(screen.findViewById(R.id.tv_save));

        assertEquals(CouponEditLaoDaiXinActivity.RESULT_CODE_SAVED, shadowOf(screen).getResultCode());
        Coupon saved = (Coupon) shadowOf(screen).getResultIntent().getSerializableExtra("coupon");
        assertEquals("老客十元券", saved.name);
        assertEquals("10", saved.amount);
        // couponTypeCode "1" is not set by the test, so it comes from this screen's save.
        assertEquals("1", saved.couponTypeCode);
        assertTrue(saved.isValidAPieceOfTime());
        // Three months are saved as expireDays "90", which is 30 days per month as this assertion
        // expects.
        assertEquals("90", saved.expireDays);
    }

    @Test
    public void zeroMonthsAndAMissingNameAreRefused() {
        CouponEditLaoDaiXinActivity screen = open(null);
        ((ColumnView) screen.findViewById(R.id.cv_discount)).setTextRight("10");
        // Saving with only an amount is refused with a toast. No result is set, so the code stays
        // at the default RESULT_CANCELED.
        click(screen.findViewById(R.id.tv_save));
        assertEquals("请输入优惠券名称", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

        // Built without an intent, so the time screen's month check is tested on its own.
        CouponSettingTimeActivity time = Robolectric.buildActivity(CouponSettingTimeActivity.class).setup().get();
        ((EditText) time.findViewById(R.id.et_validMonthNum)).setText("0");
        click(time.findViewById(R.id.action_button));
        assertEquals("有效使用月份需大于0", ShadowToast.getTextOfLatestToast());
    }
}
