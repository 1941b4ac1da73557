/*
 * Checks that StoreController.openStoreScreen starts the detail page for an account that has a
 * shop and the editor for one that has none. With the cache cleared, the controller must ask the
 * stub server.
 */
package com.cx580.paludina.functionModule.store;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.cx580.paludina.functionModule.store.controller.StoreController;
import com.cx580.paludina.functionModule.store.model.Store;
import com.cx580.paludina.functionModule.store.model.StoreCache;
import com.cx580.paludina.functionModule.store.view.StoreDetailActivity;
import com.cx580.paludina.functionModule.store.view.StoreEditActivity;
import com.cx580.paludina.testing.TestBackend;
import com.drarinor.network.ProtocolManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** "My store": a shop that exists opens its detail page, none yet opens the editor. */
@RunWith(RobolectricTestRunner.class)
public class StoreControllerTest {

    /**
     * A bare activity used as the caller so the test can read the intent openStoreScreen starts.
     */
    private Activity home;

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.login();
        // An empty cache forces openStoreScreen to look the shop up instead of reusing a stored
        // one.
        StoreCache.clearStoreCache();
        home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void existingStoreOpensItsDetail() {
        // openStoreScreen starts its activity at once, so the next started intent can be read
        // straight after.
        StoreController.openStoreScreen(home);

        Intent next = Ui.nextStarted(home);
        assertEquals(StoreDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("车服一号店", ((Store) next.getSerializableExtra("store")).name);
        // Opening the detail page also leaves the shop in StoreCache.
        assertEquals("s1", StoreCache.getStore().shopId);
    }

    @Test
    public void userWithoutStoreGetsTheEditor() {
        Map<String, String> noShop = new HashMap<>();
        noShop.put("accountNo", "13900000002");
        noShop.put("accountPassword", "123456");
        // A new merchant account is created through the real protocol call, so it starts with no
        // shop.
        assertTrue(ProtocolManager.sendRequest(TestBackend.apiUrl(), "tianluo.user.addMerUser", noShop).isSuccess);
        TestBackend.login("13900000002", "123456"); // an account with no store yet

        StoreController.openStoreScreen(home);

        Intent next = Ui.nextStarted(home);
        // With no shop found, the editor opens instead of the detail page.
        assertEquals(StoreEditActivity.class.getName(), next.getComponent().getClassName());
    }
}
