/*
 * Tests the store detail page built from a shop fetched through service.shop.view and saved in
 * StoreCache. One test checks the displayed name and channel count, then confirms the edit action,
 * which marks the shop -1 on the server and opens the editor. The other follows the business hours
 * row into its hours pages.
 */
package com.cx580.paludina.functionModule.store;

import android.content.Intent;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.functionModule.store.model.Store;
import com.cx580.paludina.functionModule.store.model.StoreCache;
import com.cx580.paludina.functionModule.store.view.BusinessTimeActivity;
import com.cx580.paludina.functionModule.store.view.BusinessTimeSetActivity;
import com.cx580.paludina.functionModule.store.view.StoreDetailActivity;
import com.cx580.paludina.functionModule.store.view.StoreEditActivity;
import com.cx580.paludina.stubserver.StubServer;
import com.cx580.paludina.testing.TestBackend;
import com.drarinor.network.ProtocolManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StoreDetailActivityTest {

    private StubServer server;
    /**
     * Built in setUp so that both tests start from the same page.
     */
    private StoreDetailActivity page;

    @Before
    public void setUp() {
        server = TestBackend.start();
        TestBackend.login();
        StoreCache.clearStoreCache();
        // The shop of u1 is read through the real protocol call, so the extra matches what the
        // stub holds.
        Store store = ProtocolManager.sendRequest(TestBackend.apiUrl(), "service.shop.view",
                Collections.singletonMap("userId", "u1")).getBizData(Store.class);
        // The store is cached as well as passed, so the page and the screens it opens find the
        // same store.
        StoreCache.saveStore(store);
        Intent intent = new Intent().putExtra("store", store);
        page = Robolectric.buildActivity(StoreDetailActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheStoreAndItsOpenChannelsAndEditReopensTheEditor() {
        TextView status = page.findViewById(R.id.tv_statusDesc);
        // The channel summary loads after the page opens, so the test waits for the text to report
        // one channel.
        Ui.waitFor(() -> status.getText().toString().contains("1个渠道"));
        assertEquals("车服一号店", ((TextView) page.findViewById(R.id.tv_name)).getText().toString());

        Ui.click(page, R.id.action_button);
        // The edit action first asks for confirmation, and the OK button of that dialog proceeds.
        Ui.clickInDialog(R.id.bt_ok);

        Intent edit = Ui.nextStarted(page);
        assertEquals(StoreEditActivity.class.getName(), edit.getComponent().getClassName());
        // Confirming the edit sets the shop's status to -1 on the server before the editor opens.
        assertEquals("-1", server.row("shop", "shopId", "s1").get("status").getAsString());
    }

    @Test
    public void businessHoursRowOpensTheHoursPages() {
        Ui.click(page, R.id.cv_businessHours);
        BusinessTimeActivity hours = Ui.open(Ui.nextStarted(page));

        android.support.v7.widget.RecyclerView list = hours.findViewById(R.id.recyclerView);
        // A RecyclerView creates no child views until it is measured and laid out, so without
        // these two calls getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        // Clicking the first hours row opens the page for setting those hours.
        assertEquals(BusinessTimeSetActivity.class.getName(), Ui.nextStarted(hours).getComponent().getClassName());
    }
}
