/*
 * Walks through adding a staff member. Save is refused with a toast until both name and phone are
 * filled. A role is picked in RoleListActivity, and its result is handed back to the editor by
 * hand. The final save is checked on the stub server's user row.
 */
package com.cx580.paludina.functionModule.staff;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.cx580.paludina.R;
import com.cx580.paludina.functionModule.staff.view.RoleListActivity;
import com.cx580.paludina.functionModule.staff.view.StaffEditActivity;
import com.cx580.paludina.functionModule.store.Ui;
import com.cx580.paludina.stubserver.StubServer;
import com.cx580.paludina.testing.TestBackend;
import com.drarinor.applib.widget.ColumnView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StaffEditActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
        TestBackend.login();
    }

    @Test
    public void newStaffNeedsNameAndPhoneThenIsSavedWithThePickedRole() {
        StaffEditActivity page = Robolectric.buildActivity(StaffEditActivity.class).setup().get();
        ColumnView name = page.findViewById(R.id.cv_name);
        ColumnView phone = page.findViewById(R.id.cv_phone);

        // With both fields empty, only the name message appears, so name is checked before phone.
        Ui.click(page, R.id.tv_save);
        assertEquals("请输入员工姓名", ShadowToast.getTextOfLatestToast());
        name.setTextRight("赵师傅");
        Ui.click(page, R.id.tv_save);
        assertEquals("请输入员工手机号", ShadowToast.getTextOfLatestToast());
        // Neither refused save may have reached the server.
        assertNull(server.row("user", "name", "赵师傅"));
        phone.setTextRight("13911112222");

        Ui.click(page, R.id.cv_role);
        Intent pick = Ui.nextStarted(page);
        // RoleListActivity is built from the intent the editor started, so it runs in picking mode
        // as the editor asked.
        RoleListActivity roles = Ui.open(pick);
        ListView list = roles.findViewById(R.id.listView);
        // Roles load asynchronously, and the adapter may not be set until they arrive, hence the
        // null check.
        Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Clicking the second role's row sets the role list's result, which the next line reads
        // back.
        list.getAdapter().getView(1, null, list).performClick();
        // The role list's own result code and intent are forwarded to the editor, since
        // Robolectric does not deliver results between activities.
        shadowOf((Activity) page).receiveResult(pick, shadowOf(roles).getResultCode(), shadowOf(roles).getResultIntent());
        assertEquals("技师", ((ColumnView) page.findViewById(R.id.cv_role)).getTextRight());

        Ui.click(page, R.id.tv_save);
        Ui.waitFor(() -> server.row("user", "name", "赵师傅") != null);
        JsonObject saved = server.row("user", "name", "赵师傅");
        assertEquals("13911112222", saved.get("accountNo").getAsString());
        // r2 is the id of the second role clicked above.
        assertEquals("r2", saved.get("roleId").getAsString());
    }
}
