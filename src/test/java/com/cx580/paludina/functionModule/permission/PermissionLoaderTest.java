/*
 * Checks PermissionLoader.loadMchPermissions and the answers PermissionManager then gives. setUp
 * clears stored permissions after login, so each test starts from what load fetches. The first
 * test expects shopSetting granted, shopManage refused with the NO_PERMISSION_TOAST text, and
 * isMchPermissionType false; the second points the server URL at a missing path, loads again, and
 * expects the earlier answers to stay.
 */
package com.cx580.paludina.functionModule.permission;

import com.cx580.paludina.common.EnvConfig;
import com.cx580.paludina.functionModule.store.Ui;
import com.cx580.paludina.testing.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The merchant's permissions loaded after login answer hasPermission; a missing one is refused with a toast. */
@RunWith(RobolectricTestRunner.class)
public class PermissionLoaderTest {

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.login();
        PermissionManager.clearPermissions();
    }

    @Test
    public void loadedPermissionsGateFeatures() {
        load();

        assertTrue(PermissionManager.hasPermission("shopSetting"));
        assertFalse(PermissionManager.isMchPermissionType());
        assertFalse(PermissionManager.hasPermission("shopManage"));
        // A refused hasPermission check shows the toast as well as returning false.
        assertEquals(PermissionManager.NO_PERMISSION_TOAST, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedReloadKeepsTheLoadedRestrictions() {
        load();
        // A path under the stub server that does not exist makes the second load fail.
        EnvConfig.customServerUrl = TestBackend.server().baseUrl() + "/missing";
        load();

        assertFalse(PermissionManager.hasPermission("shopManage"));
        assertTrue(PermissionManager.hasPermission("shopSetting"));
    }

    /**
     * Starts the load and blocks until its callback sets the flag.
     */
    private static void load() {
        final boolean[] done = new boolean[1];
        PermissionLoader.loadMchPermissions(new com.drarinor.applib.callback.LoadCallback() {
            @Override
            public void onSuccess(Object o) {
                done[0] = true;
            }
        });
        Ui.waitFor(() -> done[0]);
    }
}
