/*
 * Creates a store from nothing. The test sets the name through the input page, checks that
 * submitting stops while the address is missing, and saves a draft from the title button. The
 * draft's new shop id is read from StoreCache and used to find the stored shop on the server.
 */
package com.cx580.paludina.functionModule.store;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.cx580.paludina.R;
import com.cx580.paludina.functionModule.store.model.StoreCache;
import com.cx580.paludina.functionModule.store.view.StoreEditActivity;
import com.cx580.paludina.stubserver.StubServer;
import com.cx580.paludina.testing.TestBackend;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Creating a store: name through the input page, the screen's completeness check, then a draft saved with service.shop.add. */
@RunWith(RobolectricTestRunner.class)
public class StoreEditActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
        TestBackend.login();
        StoreCache.clearStoreCache();
    }

    @Test
    public void newStoreIsCheckedAndSavedAsDraft() {
        Activity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Launching with a null store opens the editor for a new shop.
        StoreEditActivity.launch(home, null);
        StoreEditActivity edit = Ui.open(Ui.nextStarted(home));

        Ui.click(edit, R.id.cv_name);
        // Tapping the name row starts a separate input page, built here from its intent.
        Activity input = Ui.open(Ui.nextStarted(edit));
        ((EditText) input.findViewById(R.id.et)).setText("车服二号店");
        // The input page's title button confirms the typed name and returns it to the editor.
        Ui.click(input, R.id.tv_titleRight);

        Ui.click(edit, R.id.ab_submit);
        // Submitting checks completeness first, and a missing address is the first gap reported.
        assertEquals("请设置店铺地址", ShadowToast.getTextOfLatestToast());

        // The title button saves a draft without the completeness check, so it succeeds with only
        // a name.
        Ui.click(edit, R.id.tv_titleRight);
        // The cache was cleared in setUp, so a non-empty shop id there means the draft save has
        // returned.
        Ui.waitFor(() -> !StoreCache.getStore().shopId.isEmpty());
        JsonObject saved = server.row("shop", "shopId", StoreCache.getStore().shopId);
        assertNotNull(saved);
        assertEquals("车服二号店", saved.get("name").getAsString());
    }
}
