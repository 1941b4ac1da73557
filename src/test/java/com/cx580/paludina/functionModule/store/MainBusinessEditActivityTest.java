/*
 * Exercises the main business editor. The test adds a new business through the grid's add cell and
 * its input dialog, selects an existing tile and saves. It then checks the stub's product rows and
 * the shop's display text, and reopens the detail page to see the saved list in order.
 */
package com.cx580.paludina.functionModule.store;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.functionModule.store.model.StoreCache;
import com.cx580.paludina.functionModule.store.view.MainBusinessDetailActivity;
import com.cx580.paludina.functionModule.store.view.MainBusinessEditActivity;
import com.cx580.paludina.stubserver.StubServer;
import com.cx580.paludina.testing.TestBackend;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainBusinessEditActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
        TestBackend.login();
        // Clears any store left by an earlier test, so the pages load the shop from the server.
        StoreCache.clearStoreCache();
    }

    @Test
    public void selectingABusinessAndSavingStoresItAndTheDetailShowsIt() {
        MainBusinessEditActivity page = Robolectric.buildActivity(MainBusinessEditActivity.class).setup().get();
        GridView grid = page.findViewById(R.id.gridView);
        Ui.waitFor(() -> grid.getAdapter().getCount() == 3); // 洗车, 保养 + the add cell

        // add 美容 through the add cell (the whole list goes with it)
        grid.getAdapter().getView(2, null, grid).performClick();
        // The add cell opens an input dialog, and the latest dialog is that one.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_input)).setText("美容");
        Ui.clickInDialog(R.id.btn_right);
        // The add request runs in the background, and the dialog closes once it finishes.
        Ui.waitFor(() -> !input.isShowing());

        // 保养 is not selected yet: tap its tile, then save
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.bgView).performClick();
        // The second action button saves the whole selection.
        Ui.click(page, R.id.actionButton2);
        // The page closes after a successful save, which marks the save as done.
        Ui.waitFor(page::isFinishing);

        JsonObject care = server.row("shopProduct", "productName", "保养");
        // Tapping the tile stored the product with status 1.
        assertEquals("1", care.get("status").getAsString());
        assertEquals(3, server.rows("shopProduct").size()); // 美容 once, though sent by the add and by the save
        // productShow joins the names with the 、 separator, in grid order.
        assertEquals("洗车、保养、美容", server.row("shop", "shopId", "s1").get("productShow").getAsString());

        MainBusinessDetailActivity detail = Robolectric.buildActivity(MainBusinessDetailActivity.class).setup().get();
        GridView shown = detail.findViewById(R.id.gridView);
        // The detail page loads from the server, so its three cells show what was saved.
        Ui.waitFor(() -> shown.getAdapter().getCount() == 3);
        TextView second = shown.getAdapter().getView(1, null, shown).findViewById(R.id.textView);
        assertEquals("保养", second.getText().toString());
    }
}
