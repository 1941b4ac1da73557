/*
 * Checks the staff chooser: ids passed in preselect only exact matches, and confirming returns the
 * selected ids and names with RESULT_CHOOSE.
 */
package com.cx580.paludina.functionModule.staff;

import android.content.Intent;
import android.widget.ListView;

import com.cx580.paludina.R;
import com.cx580.paludina.functionModule.staff.view.StaffListChooseActivity;
import com.cx580.paludina.functionModule.store.Ui;
import com.cx580.paludina.testing.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StaffListChooseActivityTest {

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.login();
    }

    @Test
    public void preselectsByExactIdAndReturnsThePickedStaff() {
        // "u12" must not preselect u1 (a substring of it)
        StaffListChooseActivity page = Robolectric.buildActivity(StaffListChooseActivity.class,
                new Intent().putExtra("staffIds", "u12,u2")).setup().get();
        ListView list = page.findViewById(R.id.listView);
        // Both staff rows must be loaded before preselection can be judged.
        Ui.waitFor(() -> list.getAdapter().getCount() == 2);

        // Confirming without any taps returns exactly the preselection.
        Ui.click(page, R.id.tv_ok);
        Intent result = shadowOf(page).getResultIntent();
        assertEquals(StaffListChooseActivity.RESULT_CHOOSE, shadowOf(page).getResultCode());
        // Only u2 comes back: u12 matches no staff, and u1 was not selected even though its id is
        // contained in u12.
        assertEquals("u2", result.getStringExtra("userIds"));
        assertEquals("李师傅", result.getStringExtra("names"));
    }
}
