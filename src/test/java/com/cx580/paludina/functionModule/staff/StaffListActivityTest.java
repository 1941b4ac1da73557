/*
 * Checks that the staff list shows both staff members, that the add button starts the editor, and
 * that the title's right button opens the role list in a mode where tapping a row picks nothing.
 */
package com.cx580.paludina.functionModule.staff;

import android.content.Intent;
import android.widget.ListView;

import com.cx580.paludina.R;
import com.cx580.paludina.functionModule.staff.view.RoleListActivity;
import com.cx580.paludina.functionModule.staff.view.StaffEditActivity;
import com.cx580.paludina.functionModule.staff.view.StaffListActivity;
import com.cx580.paludina.functionModule.store.Ui;
import com.cx580.paludina.testing.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class StaffListActivityTest {

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.login();
    }

    @Test
    public void listsStaffAndLeadsToAddAndToTheReadOnlyRoles() {
        StaffListActivity page = Robolectric.buildActivity(StaffListActivity.class).setup().get();
        ListView list = page.findViewById(R.id.lv_staffList);
        // Staff load asynchronously; two rows are the stub's two users.
        Ui.waitFor(() -> list.getAdapter().getCount() == 2);

        Ui.click(page, R.id.tv_add);
        assertEquals(StaffEditActivity.class.getName(), Ui.nextStarted(page).getComponent().getClassName());

        Ui.click(page, R.id.tv_titleRight);
        Intent roles = Ui.nextStarted(page);
        // The role list is built from the intent the staff list started, so any read-only flag it
        // carries is applied.
        RoleListActivity explain = Ui.open(roles);
        ListView roleList = explain.findViewById(R.id.listView);
        // Roles also load asynchronously, and the adapter is null until they arrive.
        Ui.waitFor(() -> roleList.getAdapter() != null && roleList.getAdapter().getCount() == 2);
        // read-only: a row does not pick a role
        roleList.getAdapter().getView(0, null, roleList).performClick();
        // When picking, a row click finishes the role list, so it staying open shows that no role
        // was picked.
        assertFalse(explain.isFinishing());
    }
}
