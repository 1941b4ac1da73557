/*
 * Checks that requests from the app carry the signed-in user's identity. It confirms Robolectric
 * built the app's own application class, signs in on the backend, makes one version-info call, and
 * reads the last request the server recorded.
 */
package com.cx580.paludina.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cx580.paludina.functionModule.update.VersionInfoApi;
import com.cx580.paludina.testing.TestBackend;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the application sets up at start, as the server sees it. */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void requestsCarryTheSignedInUsersIdsFromTheApplicationsProvider() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        TestBackend.start();
        TestBackend.login();

        // The version-info call is only a vehicle; the command-name check below confirms that the
        // last recorded request is the one this call sent.
        VersionInfoApi.getAppVersionInfo();

        List<JsonObject> requests = TestBackend.server().requests();
        JsonObject last = requests.get(requests.size() - 1);
        assertEquals("service.app.getAppNewVersionInfo", last.get("command").getAsString());
        // The expected ids u1 and m1 and the token are the ones TestBackend.login left for the
        // signed-in user.
        assertEquals("u1", last.get("userId").getAsString());
        assertEquals("m1", last.get("merId").getAsString());
        assertEquals(TestBackend.token(), last.get("token").getAsString());
    }
}
