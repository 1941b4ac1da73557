/*
 * Tests the activity edit screen in ADD mode, opened from a host with a template model like the
 * ones the template list hands over. One test adds a coupon through the coupon screen, publishes
 * the activity, and reads the stored activity and its coupon from the test server. The other test
 * checks that an empty title is refused with a toast before any service.activity.add request. The
 * server is expected to start with one activity row, so a newly published one is at index 1.
 */
package com.cx580.paludina.functionModule.huoDong.view;

import static com.cx580.paludina.functionModule.huoDong.UiSteps.click;
import static com.cx580.paludina.functionModule.huoDong.UiSteps.clickDialog;
import static com.cx580.paludina.functionModule.huoDong.UiSteps.host;
import static com.cx580.paludina.functionModule.huoDong.UiSteps.next;
import static com.cx580.paludina.functionModule.huoDong.UiSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.cx580.paludina.R;
import com.cx580.paludina.common.BaseImage;
import com.cx580.paludina.functionModule.coupon.CouponEditActivity;
import com.cx580.paludina.functionModule.huoDong.model.HuoDongModel;
import com.cx580.paludina.testing.TestBackend;
import com.drarinor.applib.widget.ColumnView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HuoDongEditActivityTest {

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.login();
    }

    private HuoDongEditActivity open(HuoDongModel model) {
        Activity home = host();
        HuoDongEditActivity.start(home, model, HuoDongEditActivity.PageMode.ADD);
        // start only fires the intent; next() builds the edit screen from it.
        return next(home, HuoDongEditActivity.class);
    }

    /** A template as the template list hands it over, with banner and one album picture already uploaded. */
    static HuoDongModel template() {
        HuoDongModel model = new HuoDongModel();
        model.activityTitle = "洗车节";
        model.activityFlag = "1";
        model.couponNum = "1";
        // The pictures point at the test server's base URL, so they already count as uploaded
        // there.
        model.activityBannerUrl = TestBackend.server().baseUrl() + "/pic/banner.jpg";
        model.smallBannerUrl = TestBackend.server().baseUrl() + "/pic/banner_small.jpg";
        BaseImage image = new BaseImage();
        image.imageUrl = TestBackend.server().baseUrl() + "/pic/a.jpg";
        image.smallImageUrl = TestBackend.server().baseUrl() + "/pic/a_thumbnail.jpg";
        model.activityImageList.add(image);
        return model;
    }

    @Test
    public void aCouponAddedOnTheCouponScreenIsPublishedWithTheActivity() {
        HuoDongModel model = template();
        model.activityTitle = "洗车节：会员洗车打蜡一律五折优惠活动";  // shown cut to 15 characters
        HuoDongEditActivity screen = open(model);
        ListView coupons = screen.findViewById(R.id.lv_coupons);
        // The first coupon row is built from the adapter and tapped, which opens the coupon
        // screen.
        click(coupons.getAdapter().getView(0, null, coupons));

        // peek leaves the intent in place for next(), and keeps it so the result can be delivered
        // against this request.
        Intent couponIntent = shadowOf(screen).peekNextStartedActivity();
        CouponEditActivity coupon = next(screen, CouponEditActivity.class);
        ((ColumnView) coupon.findViewById(R.id.cv_name)).setTextRight("十元代金券");
        ((ColumnView) coupon.findViewById(R.id.cv_discount)).setTextRight("10");
        ColumnView count = coupon.findViewById(R.id.cv_count);
        ((EditText) count.getTvRight()).getText().append("1.5");  // the count takes whole numbers only
        // Appending "1.5" gives "15": the dot is dropped and the digits are kept. The count is
        // then set to 100 for the save.
        assertEquals("15", count.getTextRight());
        count.setTextRight("100");
        click(coupon.findViewById(R.id.tv_save));
        // The test expects 1002 as the coupon screen's save code. It is handed back to the edit
        // screen with the result intent by hand.
        assertEquals(1002, shadowOf(coupon).getResultCode());
        shadowOf(screen).receiveResult(couponIntent, 1002, shadowOf(coupon).getResultIntent());

        click(screen.findViewById(R.id.tv_add));
        clickDialog(true);
        // Publishing takes a dialog confirmation and then a server round trip, so the test waits
        // for the second row.
        waitUntil(() -> TestBackend.server().rows("activity").size() == 2);

        JsonObject stored = TestBackend.server().rows("activity").get(1);
        // The full title is stored, not the 15 characters the screen shows.
        assertEquals("洗车节：会员洗车打蜡一律五折优惠活动", stored.get("activityTitle").getAsString());
        JsonObject storedCoupon = stored.getAsJsonArray("couponList").get(0).getAsJsonObject();
        assertEquals("十元代金券", storedCoupon.get("name").getAsString());
        assertEquals("10", storedCoupon.get("amount").getAsString());
        // couponTypeCode "1" is set by the coupon screen; the test never fills it in.
        assertEquals("1", storedCoupon.get("couponTypeCode").getAsString());
        // After a successful publish the edit screen finishes itself.
        waitUntil(screen::isFinishing);
    }

    @Test
    public void anActivityWithoutTitleIsRefusedBeforeAnyRequest() {
        HuoDongModel model = template();
        model.activityTitle = "";
        HuoDongEditActivity screen = open(model);

        click(screen.findViewById(R.id.tv_add));

        assertEquals("请输入活动名称", ShadowToast.getTextOfLatestToast());
        // A null lastParams shows that no add request reached the server.
        assertNull(TestBackend.server().lastParams("service.activity.add"));
    }
}
