/*
 * Exercises the service item list. setUp adds a second wash project through the real protocol
 * call, so the wash type holds two children. The test switches the first child off, sends a new
 * order back from the sort page, and clicks a row. After each step it checks either the stub
 * server's stored project list or the next started intent.
 */
package com.cx580.paludina.functionModule.serviceItem;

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
import com.drarinor.applib.widget.sortList.SortListActivity;
import com.drarinor.network.ProtocolManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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

/** Basic service items: listed by type, switched off, reordered through the sort page, a row opens its editor. */
@RunWith(RobolectricTestRunner.class)
public class ServiceItemListActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
        TestBackend.login();
        // The second project gets sortNo 2 so that it sorts after the fixture's item until the
        // reorder moves it first.
        Map<String, String> second = new HashMap<>();
        second.put("projectTypeId", "pjt1");
        second.put("serviceProjectName", "精洗");
        second.put("status", "1");
        second.put("isOften", "0");
        second.put("sortNo", "2");
        // Fails setup loudly if the stub rejects the add, rather than letting the counts below
        // fail later for no clear reason.
        assertTrue(ProtocolManager.sendRequest(TestBackend.apiUrl(), "tianluo.basis.addProject", second).isSuccess);
    }

    /**
     * Reads the pjt1 projects from the stub in stored order, so positions reflect the saved sort.
     */
    private JsonArray washProjects() {
        return server.row("projectType", "projectTypeId", "pjt1").getAsJsonArray("mchBasisProjectList");
    }

    @Test
    public void listSwitchSortAndEdit() {
        ServiceItemListActivity page = Robolectric.buildActivity(ServiceItemListActivity.class).setup().get();
        ZhjExpandableListView list = page.findViewById(R.id.listView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The list loads asynchronously; two groups mean both types have arrived.
        Ui.waitFor(() -> adapter.getGroupCount() == 2);
        assertEquals(2, adapter.getChildrenCount(0));

        // switch 普通洗车 off
        View row = adapter.getChildView(0, 0, false, null, list);
        ((CompoundButton) row.findViewById(R.id.switch_open)).setChecked(false);
        // Unchecking the switch sends the status change in the background, so the test waits for
        // status 0 on the server.
        Ui.waitFor(() -> "0".equals(washProjects().get(0).getAsJsonObject().get("status").getAsString()));
        // Confirms that the item switched off is the one at index 0, not the one added in setUp.
        assertEquals("普通洗车", washProjects().get(0).getAsJsonObject().get("serviceProjectName").getAsString());

        // sort: 精洗 before 普通洗车
        Ui.click(page, R.id.tv_titleRight);
        Intent sort = Ui.nextStarted(page);
        assertEquals(SortListActivity.class.getName(), sort.getComponent().getClassName());
        // The sort page returns a flat list with each type followed by its children, and a child
        // names its type in parentName.
        ArrayList<SortItem> order = new ArrayList<>();
        order.add(item("洗车", ""));
        order.add(item("精洗", "洗车"));
        order.add(item("普通洗车", "洗车"));
        order.add(item("保养", ""));
        // The sorted list is handed back by hand with result code 2121 and a RESULT_LIST extra,
        // since Robolectric does not run the sort page.
        shadowOf(page).receiveResult(sort, 2121, new Intent().putExtra("RESULT_LIST", order));
        // The page sends updateProjectSortNO once it applies the new order, so its recorded params
        // show the request was made.
        Ui.waitFor(() -> server.lastParams("tianluo.basis.updateProjectSortNO") != null);
        JsonObject first = washProjects().get(0).getAsJsonObject();
        assertEquals("精洗", first.get("serviceProjectName").getAsString());
        // After the reorder the added item comes first with sortNo 1.
        assertEquals("1", first.get("sortNo").getAsString());

        // a row opens its editor
        list.performItemClick(row, 1, 0);
        // Clicking a child row starts the editor for that item.
        assertEquals(ServiceItemEditActivity.class.getName(), Ui.nextStarted(page).getComponent().getClassName());
    }

    /**
     * Builds one sort entry: an empty parent name marks a type row, and anything else marks a
     * child of that type.
     */
    private static SortItem item(String name, String parent) {
        SortItem s = new SortItem();
        s.name = name;
        s.parentName = parent;
        if (parent.isEmpty()) s.setTypeToParent(); else s.setTypeToChild();
        return s;
    }
}
