/*
 * Drives the member screens against TestBackend with a logged-in user. It adds a member through
 * MemberEditActivity and reads the saved customer row back from the server, loads
 * CustomerListActivity and narrows it by search, recreates that screen to count its fragments, and
 * hosts CarListFragment in a bare FragmentActivity. Screen contents are read through UiWait.texts
 * on the decor view, so the checks are substring matches on names and plate numbers.
 */
package com.cx580.paludina.functionModule.userCenter.view;

import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.cx580.paludina.R;
import com.cx580.paludina.functionModule.UiWait;
import com.cx580.paludina.testing.TestBackend;
import com.drarinor.applib.widget.ColumnView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MemberScreensTest {

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.login();
    }

    @Test
    public void addMemberStoresTheCustomerWithTheChosenFields() throws Exception {
        final MemberEditActivity activity = Robolectric.buildActivity(MemberEditActivity.class).setup().get();
        ((ColumnView) activity.findViewById(R.id.cv_phone)).setTextRight("13700000009");
        ((ColumnView) activity.findViewById(R.id.cv_name)).setTextRight("孙八");
        ((ColumnView) activity.findViewById(R.id.cv_carNumber)).setTextRight("粤B99999");
        UiWait.pauseBeforeClick();
        // The action button submits the three values set on the ColumnViews; the screen finishing
        // marks the save as done.
        activity.findViewById(R.id.action_button).performClick();
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });

        // The added customer is looked up on the server by telephone, so the test finds its own
        // row whatever other customers exist.
        JsonObject added = TestBackend.server().row("customer", "telephone", "13700000009");
        assertEquals("孙八", added.get("customerName").getAsString());
        assertEquals("粤B99999", added.get("carNumber").getAsString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void memberListFillsAndSearchNarrowsIt() throws Exception {
        final CustomerListActivity activity = Robolectric.buildActivity(CustomerListActivity.class).setup().get();
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                // Both names must be shown before the search is typed, so the later absence of one
                // proves the search narrowed the list.
                return UiWait.texts(activity.getWindow().getDecorView()).contains("赵六");
            }
        });
        String shown = UiWait.texts(activity.getWindow().getDecorView());
        assertTrue(shown, shown.contains("张三") && shown.contains("赵六"));

        ((EditText) activity.findViewById(R.id.et_search)).setText("张三");
        // The list is cleared before the search is sent: wait for the search request too.
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                // The has check keeps the poll from failing on a list request that was sent
                // without a key.
                JsonObject search = TestBackend.server().lastParams("tianluo.customer.findCustomerlist");
                return search != null && search.has("key") && "张三".equals(search.get("key").getAsString())
                        && !UiWait.texts(activity.getWindow().getDecorView()).contains("赵六");
            }
        });
        shown = UiWait.texts(activity.getWindow().getDecorView());
        assertTrue(shown, shown.contains("张三"));
        assertFalse(shown, shown.contains("赵六"));
        // Confirms the typed text reached the server as the search key, not just a filter applied
        // on screen.
        assertEquals("张三", TestBackend.server().lastParams("tianluo.customer.findCustomerlist").get("key").getAsString());
    }

    @Test
    public void memberListIsShownOnceAfterTheScreenIsRecreated() throws Exception {
        ActivityController<CustomerListActivity> controller = Robolectric.buildActivity(CustomerListActivity.class).setup();
        // recreate tears the activity down and rebuilds it from saved state; a count of one
        // fragment shows the list fragment was not added again on top of the restored one.
        controller.recreate();   // e.g. the phone is rotated
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void carListFills() throws Exception {
        // A plain FragmentActivity hosts the fragment on its own, and commitNow attaches it
        // synchronously before the wait starts.
        final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CarListFragment()).commitNow();
        UiWait.await(new Callable<Boolean>() {
            public Boolean call() {
                return UiWait.texts(host.getWindow().getDecorView()).contains("粤B12345");
            }
        });
        assertTrue(UiWait.texts(host.getWindow().getDecorView()).contains("粤B12345"));
    }
}
