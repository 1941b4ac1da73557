/*
 * Opens the staff detail page with only an account number and user id. The page must load the name
 * and role from the stub server, and the user is deleted only after the confirmation dialog's OK
 * is pressed.
 */
package com.cx580.paludina.functionModule.staff;

import android.content.Intent;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.functionModule.staff.model.Staff;
import com.cx580.paludina.functionModule.staff.view.StaffDetailActivity;
import com.cx580.paludina.functionModule.store.Ui;
import com.cx580.paludina.stubserver.StubServer;
import com.cx580.paludina.testing.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Checks the staff detail page's loading of the staff member and its two-step delete.
 */
@RunWith(RobolectricTestRunner.class)
public class StaffDetailActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
        TestBackend.login();
    }

    @Test
    public void showsTheStaffAndDeletesOnlyAfterConfirmation() {
        // Only accountNo and userId are set, so the name and role shown must come from the server,
        // not from the extra.
        Staff staff = new Staff();
        staff.accountNo = "13900000001";
        staff.userId = "u2";
        StaffDetailActivity page = Robolectric.buildActivity(StaffDetailActivity.class,
                new Intent().putExtra("staff", staff)).setup().get();
        TextView name = page.findViewById(R.id.tv_name);
        // The detail loads asynchronously, so the test waits for the name before checking the role
        // label.
        Ui.waitFor(() -> "李师傅".equals(name.getText().toString()));
        assertEquals("技师", ((TextView) page.findViewById(R.id.tv_roleLabel)).getText().toString());

        Ui.click(page, R.id.iv_delete);
        // Tapping delete only opens the confirmation, so the user row must still exist on the
        // server.
        assertNotNull(server.row("user", "userId", "u2"));
        Ui.clickInDialog(R.id.bt_ok);
        Ui.waitFor(page::isFinishing);
        // After OK, the page closes and the stub no longer holds u2.
        assertNull(server.row("user", "userId", "u2"));
    }
}
