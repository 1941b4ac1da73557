/*
 * Checks the order list screen against TestBackend. Each status tab requests orders with its own
 * orderStatus and keeps its own cache-time key, and a change notice for one status reloads only
 * that tab. Opening an order stores it as read, and the filter panel sends the chosen productId.
 * Tests inspect the backend's request log through requestsFor and read the cache times from
 * AppPreferences. The activity is built from the intent launchWithTab queues, and tabs are
 * switched through the TabFragment tagged "OrderListActivity".
 */
package com.cx580.paludina.functionModule.order.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;

import com.cx580.paludina.R;
import com.cx580.paludina.db.cache.OrmCacheRepository;
import com.cx580.paludina.functionModule.UiWait;
import com.cx580.paludina.functionModule.order.model.Order;
import com.cx580.paludina.functionModule.order.model.OrderListChangeNotifier;
import com.cx580.paludina.prefs.AppPreferences;
import com.cx580.paludina.testing.TestBackend;
import com.drarinor.applib.functionModule.tab.TabFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

    private OrderListActivity activity;

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.login();
    }

    /** How many order-list requests asked for this status. */
    private static int requestsFor(String status) {
        // Counts across the whole request log since the backend started, matching command and
        // orderStatus exactly. Status "1" never matches "71", and an empty status counts the
        // requests the all tab sends, as awaited in the filter test.
        int n = 0;
        for (JsonObject r : TestBackend.server().requests()) {
            JsonElement params = r.get("params");
            if ("service.order.getOrderlist".equals(r.get("command").getAsString())
                    && status.equals(params.getAsJsonObject().get("orderStatus").getAsString())) {
                n++;
            }
        }
        return n;
    }

    private void openOnTab(String label) throws Exception {
        // A plain activity is only the caller whose queued intent, carrying the tab label, is
        // replayed.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        OrderListActivity.launchWithTab(from, label);
        Intent intent = shadowOf(from).getNextStartedActivity();
        activity = Robolectric.buildActivity(OrderListActivity.class, intent).setup().get();
    }

    private void selectTab(String label) {
        ((TabFragment) activity.getSupportFragmentManager().findFragmentByTag("OrderListActivity")).selectTab(label);
    }

    private boolean shows(String text) {
        return UiWait.findText(activity.getWindow().getDecorView(), text) != null;
    }

    @Test
    public void eachTabLoadsItsOwnStatusWithItsOwnPagingKey() throws Exception {
        openOnTab(OrderListActivity.PENDING_PAYMENT_LABEL);
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                return shows("精致洗车");
            }
        });
        assertTrue(shows("精致洗车"));
        // The pending-payment tab asks with status "1", and status "71" is not requested on
        // opening.
        assertTrue(requestsFor("1") > 0);
        assertEquals(0, requestsFor("71"));
        // The tab's paging key is written once its reply has been read.
        assertTrue(!AppPreferences.getCacheTime("cache_time_order_list_pre_pay").isEmpty());

        selectTab(OrderListActivity.CANCELLED_LABEL);
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                // The request is logged when it arrives; the app stores the cache time once the reply is read.
                return !AppPreferences.getCacheTime("cache_time_order_list_all3,4").isEmpty();
            }
        });
        assertTrue(!AppPreferences.getCacheTime("cache_time_order_list_all3,4").isEmpty());
        // The cancelled tab uses the key ending in "3,4", while the bare all-orders key stays
        // empty, so tabs do not share a paging key.
        assertEquals("", AppPreferences.getCacheTime("cache_time_order_list_all"));
    }

    @Test
    public void aStatusChangeRefreshesOnlyItsTab() throws Exception {
        openOnTab(OrderListActivity.PENDING_CONFIRM_LABEL);
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                return requestsFor("71") > 0;
            }
        });
        // Both tabs load once before the baseline counts are taken.
        selectTab(OrderListActivity.PENDING_PAYMENT_LABEL);
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                return requestsFor("1") > 0;
            }
        });
        Thread.sleep(200);
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                return false;
            }
        });
        // Baselines are taken after both tabs have loaded; the change notice below must raise only
        // the status "1" count.
        final int statusOne = requestsFor("1");
        int statusSeventyOne = requestsFor("71");

        // A change for status "1" must reload the pending-payment tab and leave the status "71"
        // tab alone.
        OrderListChangeNotifier.getInstance().onOrderChange("1");
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                return requestsFor("1") > statusOne;
            }
        });
        assertTrue(requestsFor("1") > statusOne);
        assertEquals(statusSeventyOne, requestsFor("71"));
    }

    @Test
    public void openingAnOrderStoresItAsRead() throws Exception {
        openOnTab(OrderListActivity.PENDING_PAYMENT_LABEL);
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                return shows("精致洗车");
            }
        });
        View row = UiWait.findText(activity.getWindow().getDecorView(), "精致洗车");
        ViewParent item = row.getParent();
        // Climbs from the title to the row's layout_item container, which handles the click.
        while (((View) item).getId() != R.id.layout_item) {
            item = item.getParent();
        }
        ((View) item).performClick();
        // The order is written to the ORM cache after the click; the wait ends once the table
        // holds a row.
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                return !new OrmCacheRepository<Order>().queryAll(Order.class).isEmpty();
            }
        });

        // The first stored order must be o1, marked read, and the detail screen must have started
        // with orderId=o1 in its extras.
        Order stored = new OrmCacheRepository<Order>().queryAll(Order.class).get(0);
        assertEquals("o1", stored.orderId);
        assertTrue(stored.isRead());
        assertTrue(UiWait.extras(shadowOf(activity).getNextStartedActivity()).contains("orderId=o1"));
    }

    @Test
    public void theFilterPanelSendsTheChosenServiceItem() throws Exception {
        openOnTab(OrderListActivity.ALL_LABEL);
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the all tab has sent a request with an empty status.
                return requestsFor("") > 0;
            }
        });
        UiWait.pauseBeforeClick();
        // The title's right button opens the product filter panel.
        activity.findViewById(R.id.ib_titleRight).performClick();
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.layout_productList).getVisibility() == View.VISIBLE;
            }
        });
        // Index of pd1 in the static filters list. The last match wins, and the index stays -1 if
        // pd1 is absent.
        int pd1 = -1;
        for (int i = 0; i < OrderListActivity.filters.size(); i++) {
            if ("pd1".equals(OrderListActivity.filters.get(i).productId)) {
                pd1 = i;
            }
        }
        ListView rows = (ListView) activity.findViewById(R.id.lv_productList);
        // The row index is passed as both position and id.
        rows.performItemClick(null, pd1, pd1);
        UiWait.pauseBeforeClick();
        activity.findViewById(R.id.tv_ok).performClick();
        // lastParams holds the latest order-list request, so the wait ends when a request carries
        // pd1.
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                JsonObject sent = TestBackend.server().lastParams("service.order.getOrderlist");
                return "pd1".equals(sent.get("productId").getAsString());
            }
        });

        assertEquals("pd1", TestBackend.server().lastParams("service.order.getOrderlist").get("productId").getAsString());
        // Confirming also closes the panel.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_productList).getVisibility());
    }
}
