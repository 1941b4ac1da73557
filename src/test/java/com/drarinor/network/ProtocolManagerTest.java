/*
 * Exercises ProtocolManager against a StubServer, with TestBackend starting the server and logging
 * in before each test. Each test sends commands to TestBackend.apiUrl() and checks the
 * NetWorkResponse it gets back. The cases cover the success flag and decoded business data, the
 * server's error message, unknown commands, expired tokens clearing isTokenValid, an unreachable
 * host giving the network error text, and a file upload whose returned URL serves the same bytes.
 */
package com.drarinor.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cx580.paludina.stubserver.StubServer;
import com.cx580.paludina.testing.TestBackend;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProtocolManagerTest {

    /**
     * Kept so tests can inspect the requests the server received after decryption.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
        // Login runs before every test, so the token expired in one test does not carry into the
        // next.
        TestBackend.login();
    }

    @Test
    public void commandReachesTheServerAndItsReplyComesBackDecrypted() {
        Map<String, Object> shop = new HashMap<>();
        shop.put("shopId", "s1");
        shop.put("name", "车服二号店");
        NetWorkResponse update = ProtocolManager.sendRequest(TestBackend.apiUrl(), "service.shop.update", shop);
        // errorMsg is the assertion message, so a failure shows the server's reason.
        assertTrue(update.errorMsg, update.isSuccess);

        NetWorkResponse view = ProtocolManager.sendRequest(TestBackend.apiUrl(), "service.shop.view",
                Collections.singletonMap("userId", "u1"));
        assertTrue(view.isSuccess);
        // Reads back the name set by the update, so both calls must have reached the same server
        // state.
        assertEquals("车服二号店", view.getBizData(JsonObject.class).get("name").getAsString());
        // the client fields travel inside the encrypted payload
        JsonObject sent = server.requests().get(server.requests().size() - 1);
        assertEquals(TestBackend.token(), sent.get("token").getAsString());
        // merId is never passed by the test, so the client must add it alongside the token.
        assertEquals("m1", sent.get("merId").getAsString());
        assertEquals("u1", server.lastParams("service.shop.view").get("userId").getAsString());
    }

    @Test
    public void serverErrorsSurfaceAsMessageAndExpiredTokenAsInvalid() {
        Map<String, String> login = new HashMap<>();
        login.put("accountNo", TestBackend.ACCOUNT);
        login.put("accountPassword", "wrong");
        NetWorkResponse wrong = ProtocolManager.sendRequest(TestBackend.apiUrl(), "service.app.login", login);
        assertFalse(wrong.isSuccess);
        assertEquals("账号或密码错误", wrong.errorMsg);
        // A wrong password is a business error: the call fails but the token stays valid.
        assertTrue(wrong.isTokenValid);

        // requestWithCommand sends the command with no params.
        NetWorkResponse unknown = ProtocolManager.requestWithCommand(TestBackend.apiUrl(), "service.no.such");
        assertFalse(unknown.isSuccess);
        assertTrue(unknown.errorMsg.startsWith("未知命令"));

        TestBackend.expireToken();
        NetWorkResponse expired = ProtocolManager.requestWithCommand(TestBackend.apiUrl(), "service.wallet.view");
        assertFalse(expired.isSuccess);
        // After expiry, a normally valid command fails and is flagged as a token problem rather
        // than only an error.
        assertFalse(expired.isTokenValid);
    }

    @Test
    public void unreachableServerGivesTheNetworkError() {
        // Port 1 on loopback normally refuses connections, so the call fails before any server
        // answers.
        NetWorkResponse r = ProtocolManager.requestWithCommand("http://127.0.0.1:1/api", "service.wallet.view");
        assertFalse(r.isSuccess);
        assertEquals("网络错误", r.errorMsg);
    }

    @Test
    public void uploadedPictureGetsAUrlThatTheHostServes() {
        // Starts with the JPEG start-of-image bytes FF D8 and ends with end-of-image FF D9.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        NetWorkResponse r = ProtocolManager.uploadFile(Base64.getEncoder().encodeToString(jpeg), true, "200x200");
        assertTrue(r.errorMsg, r.isSuccess);
        // Downloading the URL in bizData must yield the exact bytes uploaded, so the server stored
        // them unchanged.
        assertArrayEquals(jpeg, HttpHelper.fetchBytes((String) r.bizData));
    }
}
