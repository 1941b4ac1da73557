/*
 * Tests PayTypeListActivity, the settlement-method list grouped by category. setUp adds 支付宝 to
 * category pt2 through tianluo.pay.addPay, so that group holds two methods. The single test walks
 * one flow whose steps depend on each other: switching 微信 off writes status 0 to the stub server,
 * a sort result handed back from the sort screen reorders pt2 through tianluo.pay.updatePaySort,
 * and clicking a row after the reorder opens the editor for whichever method now sits there.
 */
package com.cx580.paludina.functionModule.payment;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;

import com.cx580.paludina.R;
import com.cx580.paludina.functionModule.store.Ui;
import com.cx580.paludina.stubserver.StubServer;
import com.cx580.paludina.testing.TestBackend;
import com.drarinor.applib.widget.ZhjExpandableListView;
import com.drarinor.applib.widget.sortList.SortItem;
import com.drarinor.network.ProtocolManager;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settlement methods: list, switch, reorder, and a row opens its editor. */
@RunWith(RobolectricTestRunner.class)
public class PayTypeListActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
        TestBackend.login();
        Map<String, String> alipay = new HashMap<>();
        alipay.put("paymentTypeId", "pt2");
        alipay.put("paymentTypeName", "扫码");
        alipay.put("paymentName", "支付宝");
        alipay.put("status", "1");
        alipay.put("sortNo", "2");
        // The add must succeed, or the child count of 2 checked in the test would not hold.
        assertTrue(ProtocolManager.sendRequest(TestBackend.apiUrl(), "tianluo.pay.addPay", alipay).isSuccess);
    }

    /**
     * Methods of category pt2 in stored order, read straight from the stub server's payConfig row.
     */
    private JsonArray scanPayments() {
        return server.row("payConfig", "paymentTypeId", "pt2").getAsJsonArray("mchPaymentTypeList");
    }

    @Test
    public void listSwitchSortAndEdit() {
        PayTypeListActivity page = Robolectric.buildActivity(PayTypeListActivity.class).setup().get();
        ZhjExpandableListView list = page.findViewById(R.id.listView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Groups load asynchronously; two groups are expected, and group 1 is 扫码 holding 微信 and
        // 支付宝.
        Ui.waitFor(() -> adapter.getGroupCount() == 2);
        assertEquals(2, adapter.getChildrenCount(1));

        list.expandGroup(1);
        // getChildView builds a fresh row for child 0 of group 1, which is 微信; unchecking the
        // switch on that row is how the test turns the method off.
        View wechat = adapter.getChildView(1, 0, false, null, list);
        ((CompoundButton) wechat.findViewById(R.id.switch_open)).setChecked(false);
        // Waits for the status write to reach the server; index 0 is still 微信, as the next line
        // confirms.
        Ui.waitFor(() -> "0".equals(scanPayments().get(0).getAsJsonObject().get("status").getAsString()));
        assertEquals("微信", scanPayments().get(0).getAsJsonObject().get("paymentName").getAsString());

        Ui.click(page, R.id.tv_titleRight);
        Intent sort = Ui.nextStarted(page);
        // The sort result is a flat list, each category entry with an empty parent followed by its
        // methods, here putting 支付宝 before 微信 under 扫码.
        ArrayList<SortItem> order = new ArrayList<>();
        order.add(item("现金", ""));
        order.add(item("现金", "现金"));
        order.add(item("扫码", ""));
        order.add(item("支付宝", "扫码"));
        order.add(item("微信", "扫码"));
        // Delivers the list in RESULT_LIST as if the sort screen had returned it for request code
        // 2121.
        shadowOf(page).receiveResult(sort, 2121, new Intent().putExtra("RESULT_LIST", order));
        Ui.waitFor(() -> server.lastParams("tianluo.pay.updatePaySort") != null);
        assertEquals("支付宝", scanPayments().get(0).getAsJsonObject().get("paymentName").getAsString());

        // the row of 微信 (now second in 扫码) opens it for editing
        list.expandGroup(1);
        // After the reorder, child 1 of group 1 is 微信; performItemClick needs the flat position
        // across expanded groups, which getFlatListPosition computes from the packed child
        // position.
        int flat = list.getFlatListPosition(ZhjExpandableListView.getPackedPositionForChild(1, 1));
        list.performItemClick(adapter.getChildView(1, 1, false, null, list), flat, 0);
        Intent edit = Ui.nextStarted(page);
        assertEquals(PayTypeEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("微信", ((PayType) edit.getSerializableExtra("PAY_TYPE")).paymentName);
    }

    /**
     * Builds one sort entry: an empty parent marks a category heading, any other value makes it a
     * child of that category.
     */
    private static SortItem item(String name, String parent) {
        SortItem s = new SortItem();
        s.name = name;
        s.parentName = parent;
        if (parent.isEmpty()) s.setTypeToParent(); else s.setTypeToChild();
        return s;
    }
}
