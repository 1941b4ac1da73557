/*
 * Checks the app's API client against the test backend. A command with parameters must reach the
 * configured server. A request made after the server's sessions end must fail with the re-login
 * message and start LoginActivity.
 */
package com.cx580.paludina.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cx580.paludina.functionModule.userCenter.view.LoginActivity;
import com.cx580.paludina.testing.TestBackend;
import com.drarinor.network.NetWorkResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.login();
    }

    @Test
    public void commandGoesToTheConfiguredServer() {
        NetWorkResponse r = ApiClient.request("service.shop.view", Collections.singletonMap("userId", "u1"));
        // Passing errorMsg as the assertion message shows why the request failed, if it does.
        assertTrue(r.errorMsg, r.isSuccess);
        assertEquals("u1", TestBackend.server().lastParams("service.shop.view").get("userId").getAsString());
    }

    @Test
    public void expiredTokenAsksForLoginAgain() {
        // After this, the token that login() installed is rejected by the server.
        TestBackend.expireToken();
        NetWorkResponse r = ApiClient.get("service.wallet.view");
        assertFalse(r.isSuccess);
        assertEquals("登录信息过期，请重新登录", r.errorMsg);
        // Runs queued main-thread work before the next started activity is read from the
        // application.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
