/*
 * Checks that a server URL typed on the server setting screen is stored in the "server_setting"
 * preferences under "server". Confirming must start SplashActivity and finish the screen, and a
 * request sent afterwards must reach TestBackend.
 */
package com.cx580.paludina.functionModule.launch.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.cx580.paludina.R;
import com.cx580.paludina.common.EnvConfig;
import com.cx580.paludina.net.ApiClient;
import com.cx580.paludina.testing.TestBackend;
import com.drarinor.network.NetWorkResponse;
import com.drarinor.network.ProtocolManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerSettingActivityTest {

    @Test
    public void typedServerIsSavedAndLaterRequestsGoThere() {
        TestBackend.start();
        EnvConfig.customServerUrl = null; // forget where TestBackend pointed the app
        ServerSettingActivity activity = Robolectric.buildActivity(ServerSettingActivity.class).setup().get();

        ((EditText) activity.findViewById(R.id.et_serverSetting1)).setText(TestBackend.apiUrl());
        activity.findViewById(R.id.bt_ok1).performClick();

        // Read straight from the private preferences file the screen writes.
        assertEquals(TestBackend.apiUrl(), activity.getSharedPreferences("server_setting", Context.MODE_PRIVATE)
                .getString("server", null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Sent synchronously through ProtocolManager with the current token. Success, together
        // with the backend's log of the command, shows that the request reached the typed address.
        NetWorkResponse r = ProtocolManager.requestWithCommand(ApiClient.getToken(), "service.app.getSettings");
        assertTrue(r.errorMsg, r.isSuccess);
        assertTrue(TestBackend.server().lastParams("service.app.getSettings") != null);
    }
}
