/*
 * Checks that the mine tab's store entry is gated by the shopSetting permission. setUp logs in
 * with a second seeded account whose role lacks shopSetting and hosts MineFragment in a bare
 * FragmentActivity. The test first loads that account's permissions, so a click on layout_store
 * shows the no-permission toast and starts nothing; it then saves a list holding only shopSetting
 * through PermissionManager and expects the same click to open StoreDetailActivity.
 */
package com.cx580.paludina.functionModule.permission;

import android.support.v4.app.FragmentActivity;

import com.cx580.paludina.R;
import com.cx580.paludina.functionModule.launch.view.MineFragment;
import com.cx580.paludina.functionModule.store.Ui;
import com.cx580.paludina.functionModule.store.view.StoreDetailActivity;
import com.cx580.paludina.testing.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The "my store" entry of the mine tab is refused without the shopSetting permission and opens with it. */
@RunWith(RobolectricTestRunner.class)
public class PermissionGateTest {

    private FragmentActivity host;

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.login("13900000001", "654321"); // 李师傅, whose role (技师) has no shopSetting
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views exist for the clicks in the test.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commitNow();
    }

    private void loadPermissions() {
        // A one-element array lets the callback flag completion, and waitFor blocks until it is
        // set.
        final boolean[] done = new boolean[1];
        PermissionLoader.loadMchPermissions(new com.drarinor.applib.callback.LoadCallback() {
            @Override
            public void onSuccess(Object o) {
                done[0] = true;
            }
        });
        Ui.waitFor(() -> done[0]);
    }

    @Test
    public void storeEntryNeedsShopSetting() {
        loadPermissions();
        Ui.click(host, R.id.layout_store);
        assertEquals(PermissionManager.NO_PERMISSION_TOAST, ShadowToast.getTextOfLatestToast());
        // The refused click must not have started any activity.
        assertNull(shadowOf(host).getNextStartedActivity());

        // with the permission (as a login that brings it would save) the entry opens the store
        Permission shopSetting = new Permission();
        shopSetting.permissionKey = "shopSetting";
        // The permission is granted by saving it directly, not by logging in again.
        PermissionManager.savePermissions(Collections.singletonList(shopSetting));
        Ui.click(host, R.id.layout_store);
        assertEquals(StoreDetailActivity.class.getName(), Ui.nextStarted(host).getComponent().getClassName());
    }
}
