/*
 * Tests PayTypeEditActivity, the form for adding or editing a settlement method, against the stub
 * backend. setUp fetches tianluo.pay.payList through ProtocolManager and turns its
 * paymentTypeConfigList into PayTypeParent objects, which each test passes in the
 * PAY_TYPE_PARENT_LIST extra as the categories to choose from. Saved results are read back from
 * the stub server's payConfig rows by category id. One test adds a method and checks the
 * duplicate-name rule; the other edits an existing method, switches it off and checks that its
 * category is kept.
 */
package com.cx580.paludina.functionModule.payment;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.cx580.paludina.R;
import com.cx580.paludina.functionModule.store.Ui;
import com.cx580.paludina.stubserver.StubServer;
import com.cx580.paludina.testing.TestBackend;
import com.drarinor.applib.widget.ColumnView;
import com.drarinor.network.ProtocolManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PayTypeEditActivityTest {

    private StubServer server;
    /**
     * Categories as the server lists them; the tests rely on index 1 being 扫码, with 微信 as its
     * first method.
     */
    private ArrayList<PayTypeParent> parents;

    @Before
    public void setUp() {
        server = TestBackend.start();
        TestBackend.login();
        JsonObject list = ProtocolManager.sendRequest(TestBackend.apiUrl(), "tianluo.pay.payList", null)
                .getBizData(JsonObject.class);
        // The TypeToken keeps the generic list type, which Gson needs to build PayTypeParent
        // elements.
        parents = new Gson().fromJson(list.get("paymentTypeConfigList"),
                new TypeToken<ArrayList<PayTypeParent>>() {
                }.getType());
    }

    /**
     * Methods stored under one category, read straight from the stub server's payConfig row with
     * that paymentTypeId.
     */
    private JsonArray payments(String typeId) {
        return server.row("payConfig", "paymentTypeId", typeId).getAsJsonArray("mchPaymentTypeList");
    }

    @Test
    public void newMethodNeedsAUniqueNameAndIsSavedUnderItsCategory() {
        PayTypeEditActivity page = Robolectric.buildActivity(PayTypeEditActivity.class,
                new Intent().putExtra("PAY_TYPE_PARENT_LIST", (Serializable) parents)).setup().get();
        ColumnView name = page.findViewById(R.id.cv_name);
        // 微信 already exists under 扫码, so this name is meant to trip the duplicate check.
        name.setTextRight("微信");
        Ui.click(page, R.id.cv_type);
        Dialog categories = ShadowDialog.getLatestDialog();
        ListView rows = categories.findViewById(R.id.listView);
        // Builds row 1 of the category dialog's list through its adapter and clicks that row's
        // radio, picking 扫码 without laying out the real list.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.iv_radio).performClick();
        assertEquals("扫码", ((ColumnView) page.findViewById(R.id.cv_type)).getTextRight());

        Ui.click(page, R.id.action_button);
        assertEquals("结账方式不能重复，请重新输入", ShadowToast.getTextOfLatestToast());

        name.setTextRight("银联");
        Ui.click(page, R.id.action_button);
        Ui.waitFor(page::isFinishing);
        // The new method is appended at index 1 of pt2, after 微信 at index 0.
        assertEquals("银联", payments("pt2").get(1).getAsJsonObject().get("paymentName").getAsString());
    }

    @Test
    public void editKeepsTheCategoryAndSavesTheSwitchedOffStatus() {
        // Method 0 of category 1 is 微信; passing it as PAY_TYPE opens the screen on an existing
        // method.
        PayType wechat = parents.get(1).mchPaymentTypeList.get(0);
        PayTypeEditActivity page = Robolectric.buildActivity(PayTypeEditActivity.class, new Intent()
                .putExtra("PAY_TYPE", wechat)
                .putExtra("PAY_TYPE_PARENT_LIST", (Serializable) parents)).setup().get();
        assertEquals("扫码", ((ColumnView) page.findViewById(R.id.cv_type)).getTextRight());

        // The title-right control switches the method off; saving afterwards should store status 0
        // under the unchanged pt2.
        Ui.click(page, R.id.tv_titleRight);
        Ui.click(page, R.id.action_button);
        Ui.waitFor(page::isFinishing);
        JsonObject saved = payments("pt2").get(0).getAsJsonObject();
        assertEquals("0", saved.get("status").getAsString());
        assertEquals("pt2", saved.get("paymentTypeId").getAsString());
    }
}
