/*
 * Tests the service item editor for both a new item and an existing one. setUp fetches the type
 * list through the real protocol call and parses it into ServiceItemParent objects, which the
 * editor receives through its intent extras. Each test saves through the screen and then reads the
 * stored projects of type pjt1 from the stub server to check what was written.
 */
package com.cx580.paludina.functionModule.serviceItem;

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
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Checks the editor's duplicate-name check and that new and edited items are saved under the right
 * type.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceItemEditActivityTest {

    private StubServer server;
    /**
     * The parsed type tree, passed to the editor as SERVICE_ITEM_PARENT_LIST; the first entry
     * holds the wash items.
     */
    private ArrayList<ServiceItemParent> parents;

    @Before
    public void setUp() {
        server = TestBackend.start();
        TestBackend.login();
        JsonObject list = ProtocolManager.sendRequest(TestBackend.apiUrl(), "tianluo.basis.projectList", null)
                .getBizData(JsonObject.class);
        // Only the mchBasisProjectTypeList part of the reply is parsed, into an ArrayList, because
        // the intent extra must be Serializable.
        parents = new Gson().fromJson(list.get("mchBasisProjectTypeList"),
                new TypeToken<ArrayList<ServiceItemParent>>() {
                }.getType());
    }

    /**
     * Reads the projects stored under type pjt1 straight from the stub, in stored order, so index
     * 0 is the item the fixture already holds.
     */
    private JsonArray washProjects() {
        return server.row("projectType", "projectTypeId", "pjt1").getAsJsonArray("mchBasisProjectList");
    }

    @Test
    public void newItemNeedsAUniqueNameAndIsSavedUnderItsType() {
        ServiceItemEditActivity page = Robolectric.buildActivity(ServiceItemEditActivity.class,
                new Intent().putExtra("SERVICE_ITEM_PARENT_LIST", (Serializable) parents)).setup().get();
        ColumnView name = page.findViewById(R.id.cv_name);
        name.setTextRight("普通洗车");
        Ui.click(page, R.id.cv_type);
        Dialog types = ShadowDialog.getLatestDialog();
        ListView typeList = types.findViewById(R.id.listView);
        // getView with a null convertView builds a fresh row, and clicking its radio runs the
        // row's own handler, which selects the first type.
        typeList.getAdapter().getView(0, null, typeList).findViewById(R.id.iv_radio).performClick();
        ((ColumnView) page.findViewById(R.id.cv_shopPrice)).setTextRight("80");

        Ui.click(page, R.id.action_button);
        // The fixture already has an item with this name under the type, so saving must stop at
        // the duplicate-name toast.
        assertEquals("项目名称不能重复，请重新输入", ShadowToast.getTextOfLatestToast());

        name.setTextRight("精洗");
        Ui.click(page, R.id.action_button);
        // The editor closes after a successful save, so finishing is the signal that the server
        // call has completed.
        Ui.waitFor(page::isFinishing);
        // The new item is appended after the existing one, so it is at index 1.
        JsonObject added = washProjects().get(1).getAsJsonObject();
        assertEquals("精洗", added.get("serviceProjectName").getAsString());
        assertEquals("80", added.get("shopPrice").getAsString());
    }

    @Test
    public void editedPriceIsSaved() {
        // The first wash item is passed as SERVICE_ITEM, which puts the editor into edit mode for
        // that item.
        List<ServiceItem> wash = parents.get(0).mchBasisProjectList;
        ServiceItemEditActivity page = Robolectric.buildActivity(ServiceItemEditActivity.class, new Intent()
                .putExtra("SERVICE_ITEM", wash.get(0))
                .putExtra("SERVICE_ITEM_PARENT_LIST", (Serializable) parents)).setup().get();
        ((ColumnView) page.findViewById(R.id.cv_shopPrice)).setTextRight("35");
        Ui.click(page, R.id.action_button);
        Ui.waitFor(page::isFinishing);
        // The edit overwrote the existing entry at index 0 rather than adding a second one.
        assertEquals("35", washProjects().get(0).getAsJsonObject().get("shopPrice").getAsString());
    }
}
