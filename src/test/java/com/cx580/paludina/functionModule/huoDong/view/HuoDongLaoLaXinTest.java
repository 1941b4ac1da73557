/*
 * Covers the edit and detail screens of the activity flagged "3", which has separate old-user and
 * new-user coupon lists. addCoupon taps a row in one list, fills in the cash-coupon screen, and
 * passes its result back to the edit screen. The first test checks that editing a new-user row
 * after adding an old-user row changes only the list it belongs to. The second test publishes both
 * lists and the remark, reads them back from the server, reopens the stored activity in the detail
 * screen, and ends it there.
 */
package com.cx580.paludina.functionModule.huoDong.view;

import static com.cx580.paludina.functionModule.huoDong.UiSteps.click;
import static com.cx580.paludina.functionModule.huoDong.UiSteps.clickDialog;
import static com.cx580.paludina.functionModule.huoDong.UiSteps.host;
import static com.cx580.paludina.functionModule.huoDong.UiSteps.next;
import static com.cx580.paludina.functionModule.huoDong.UiSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.cx580.paludina.R;
import com.cx580.paludina.functionModule.coupon.Coupon;
import com.cx580.paludina.functionModule.coupon.CouponEditLaoDaiXinActivity;
import com.cx580.paludina.functionModule.huoDong.model.HuoDongModel;
import com.cx580.paludina.testing.TestBackend;
import com.drarinor.applib.widget.ColumnView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The old-brings-new activity: two coupon lists and a coupon remark, published, then viewed and ended. */
@RunWith(RobolectricTestRunner.class)
public class HuoDongLaoLaXinTest {

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.login();
    }

    /** Opens the cash-coupon screen from a coupon row, fills it in and hands the coupon back. */
    private static void addCoupon(HuoDongEditLaoLaXinActivity screen, int listId, int row, String name, String amount) {
        ListView list = screen.findViewById(listId);
        click(list.getAdapter().getView(row, null, list));
        // The intent is peeked before next() consumes it, so receiveResult can tie the coupon's
        // result to the request that opened it.
        Intent couponIntent = shadowOf(screen).peekNextStartedActivity();
        CouponEditLaoDaiXinActivity coupon = next(screen, CouponEditLaoDaiXinActivity.class);
        ((ColumnView) coupon.findViewById(R.id.cv_name)).setTextRight(name);
        ((ColumnView) coupon.findViewById(R.id.cv_discount)).setTextRight(amount);
        click(coupon.findViewById(R.id.tv_save));
        // The coupon screen's own result code is passed on unchanged, whatever it is.
        shadowOf(screen).receiveResult(couponIntent, shadowOf(coupon).getResultCode(), shadowOf(coupon).getResultIntent());
    }

    @Test
    public void editingANewUserCouponAfterAnAddLeavesTheOldUserCouponAlone() {
        HuoDongModel template = HuoDongEditActivityTest.template();
        template.activityFlag = "3";
        template.couponNum = "2";
        template.couponNumNewUser = "1";
        Coupon old = new Coupon();
        old.name = "老客券";
        old.amount = "20";
        // The template starts with one coupon in each list, so later rows can be checked for the
        // added coupon and the edited one.
        template.couponList.add(old);
        Coupon fresh = new Coupon();
        fresh.name = "新客券";
        fresh.amount = "30";
        template.newUserCouponList.add(fresh);
        Activity home = host();
        HuoDongEditLaoLaXinActivity.start(home, template, HuoDongEditLaoLaXinActivity.PageMode.ADD);
        HuoDongEditLaoLaXinActivity edit = next(home, HuoDongEditLaoLaXinActivity.class);

        // Row 1 is the slot after the preset old-user coupon, so this adds a second old-user
        // coupon.
        addCoupon(edit, R.id.lv_olrUserCoupons, 1, "第二张老客券", "10");
        // Row 0 of the new-user list is the preset new-user coupon, so this replaces it.
        addCoupon(edit, R.id.lv_newUserCoupons, 0, "新客券改", "35");

        // The preset old-user coupon at index 0 must survive both steps, including the edit made
        // in the other list.
        assertEquals("老客券", edit.onlineCoupons.get(0).name);
        assertEquals("第二张老客券", edit.onlineCoupons.get(1).name);
        assertEquals("新客券改", edit.newUserCoupons.get(0).name);
    }

    @Test
    public void bothCouponListsAndTheRemarkArePublishedAndTheDetailEndsIt() {
        HuoDongModel template = HuoDongEditActivityTest.template();
        template.activityTitle = "老带新：老客户推荐新客户到店各得一张代金券";  // shown cut to 15 characters
        template.activityFlag = "3";
        template.couponNumNewUser = "1";
        Activity home = host();
        HuoDongEditLaoLaXinActivity.start(home, template, HuoDongEditLaoLaXinActivity.PageMode.ADD);
        HuoDongEditLaoLaXinActivity edit = next(home, HuoDongEditLaoLaXinActivity.class);

        addCoupon(edit, R.id.lv_olrUserCoupons, 0, "老客券", "20");
        addCoupon(edit, R.id.lv_newUserCoupons, 0, "新客券", "30");
        ((EditText) edit.findViewById(R.id.et_couponIntroduce)).setText("到店出示");
        click(edit.findViewById(R.id.tv_add));
        clickDialog(true);
        // The published activity becomes the second server row, after the one the server starts
        // with.
        waitUntil(() -> TestBackend.server().rows("activity").size() == 2);

        JsonObject stored = TestBackend.server().rows("activity").get(1);
        // The full title is stored even though the screen shows only 15 characters.
        assertEquals("老带新：老客户推荐新客户到店各得一张代金券", stored.get("activityTitle").getAsString());
        assertEquals("到店出示", stored.get("couponRemark").getAsString());
        assertEquals("老客券", stored.getAsJsonArray("couponList").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("新客券", stored.getAsJsonArray("newUserCouponList").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("30", stored.getAsJsonArray("newUserCouponList").get(0).getAsJsonObject().get("amount").getAsString());

        // The detail screen gets a fresh model holding only the stored id and the flag, so every
        // value it shows has to come from the server.
        HuoDongModel row = new HuoDongModel();
        row.id = stored.get("id").getAsString();
        row.activityFlag = "3";
        HuoDongDetailLaoLaXinActivity.start(home, row);
        final HuoDongDetailLaoLaXinActivity detail = next(home, HuoDongDetailLaoLaXinActivity.class);
        // The remark appearing in the field shows that the detail data has loaded. The new-user
        // list is then expected to hold one coupon.
        waitUntil(() -> "到店出示".equals(((EditText) detail.findViewById(R.id.et_couponIntroduce)).getText().toString()));
        assertEquals(1, ((ListView) detail.findViewById(R.id.lv_newUserCoupons)).getAdapter().getCount());

        click(detail.findViewById(R.id.btn_stop));
        clickDialog(true);
        // Ending from this detail screen is expected to store activityStatus "2" on the same
        // server row.
        waitUntil(() -> "2".equals(TestBackend.server().row("activity", "id", row.id).get("activityStatus").getAsString()));
    }
}
