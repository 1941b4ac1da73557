/*
 * Drives the store screens under Robolectric against TestBackend. One test loads
 * StoreProductListActivity, waits for its RecyclerView adapter to report two rows, binds and
 * clicks the first row, then follows the started Intent into ProductDetailActivity. The other test
 * fetches a Store through ProtocolManager and hands it to StoreGlanceActivity as the "store"
 * extra. Data arrives asynchronously, so each check goes through Ui.waitFor, which idles the main
 * looper between polls.
 */
package com.cx580.paludina.functionModule.store;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.functionModule.store.model.Store;
import com.cx580.paludina.functionModule.store.view.ProductDetailActivity;
import com.cx580.paludina.functionModule.store.view.StoreGlanceActivity;
import com.cx580.paludina.functionModule.store.view.StoreProductListActivity;
import com.cx580.paludina.testing.TestBackend;
import com.drarinor.network.ProtocolManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** Store products: the on-shelf tab lists them, a row opens its detail; the store preview lists them too. */
@RunWith(RobolectricTestRunner.class)
public class StoreProductListActivityTest {

    @Before
    public void setUp() {
        // Runs before each test, so every screen here is built after TestBackend has been started
        // and login has been called.
        TestBackend.start();
        TestBackend.login();
    }

    @Test
    public void onShelfProductsOpenTheirDetail() {
        StoreProductListActivity page = Robolectric.buildActivity(StoreProductListActivity.class).setup().get();
        // The adapter may still be null or empty right after setup, because the rows arrive
        // asynchronously; the null checks keep the poll from throwing before then.
        Ui.waitFor(() -> {
            RecyclerView list = page.findViewById(R.id.recycler_view);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
        });
        RecyclerView list = page.findViewById(R.id.recycler_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Row 0 is created and bound directly through the adapter rather than read from a laid-out
        // child, so the check does not depend on the list's layout; the click then goes through
        // whatever the adapter attached while binding.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        assertEquals("精致洗车", ((TextView) row.itemView.findViewById(R.id.tv_name)).getText().toString());
        row.itemView.performClick();

        // nextStarted polls until the page has started an Activity; the productId extra ties the
        // clicked row to pd1.
        Intent detail = Ui.nextStarted(page);
        assertEquals("pd1", detail.getStringExtra("productId"));
        // open builds the Activity named by the Intent's component with that same Intent, so the
        // detail screen reads the productId extra as it would when started normally.
        ProductDetailActivity product = Ui.open(detail);
        TextView name = product.findViewById(R.id.tv_name);
        // The name is filled only after the detail data comes back, so the range is asserted after
        // this wait.
        Ui.waitFor(() -> "精致洗车".equals(name.getText().toString()));
        assertEquals("深圳市", ((TextView) product.findViewById(R.id.tv_range)).getText().toString());
    }

    @Test
    public void storePreviewShowsTheStoreAndItsProducts() {
        // The store is fetched synchronously on the test thread and passed in as an extra, so its
        // name is asserted with no wait; the product list still loads asynchronously and is polled
        // for.
        Store store = ProtocolManager.sendRequest(TestBackend.apiUrl(), "service.shop.view",
                Collections.singletonMap("userId", "u1")).getBizData(Store.class);
        StoreGlanceActivity glance = Robolectric.buildActivity(StoreGlanceActivity.class,
                new Intent().putExtra("store", store)).setup().get();
        assertEquals("车服一号店", ((TextView) glance.findViewById(R.id.tv_name)).getText().toString());
        ListView products = glance.findViewById(R.id.lv_productList);
        Ui.waitFor(() -> products.getAdapter() != null && products.getAdapter().getCount() == 2);
    }
}
