package com.cx580.paludina.testing;

import android.content.Context;
import android.os.Looper;

import com.cx580.paludina.stubserver.StubServer;
import com.drarinor.network.NetWorkResponse;
import com.drarinor.network.ProtocolManager;
import com.drarinor.network.config.NetworkInfo;
import com.drarinor.network.config.ServerConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The backend stand-in (stubs/server) for tests. Typical use:
 *
 * <pre>
 *   &#64;Before public void setUp() { TestBackend.start(); TestBackend.login(); }
 *   ... act on the screen, let the looper / background work finish ...
 *   assertEquals("新名字", TestBackend.server().row("shop", "shopId", "s1").get("name").getAsString());
 * </pre>
 *
 * start() starts the server once per Robolectric sandbox, resets its rows to stubs/server/seed.json and points
 * the app at it through the app's own settings: the server address that ServerSettingActivity sets
 * (EnvConfig.customServerUrl + useCustomServer) and the picture host (ServerConfig.setPictureServerUrl). The
 * server uses the app's own CipherUtils with the app's own protocol key (ServerConfig.getCipherKey(), the
 * "check" setting). login() logs the seed merchant (TestBackend.ACCOUNT / PASSWORD, user "u1", merchant
 * "m1", shop "s1") in through ProtocolManager and hands the user to the app, so later requests carry its
 * token. Every command the app sends is answered from the server's tables; see StubServer for reading them
 * (rows, row, object, requests, lastParams) and for the reply codes.
 */
public final class TestBackend {

    public static final String ACCOUNT = "13800000000";
    public static final String PASSWORD = "123456";

    private static StubServer server;
    private static JsonObject user;

    private TestBackend() {
    }

    /** Starts (once) and resets the stand-in, and points the app at it. Call it in @Before. */
    public static StubServer start() {
        try {
            if (server == null) {
                server = new StubServer(new File("stubs/server/seed.json"), ServerConfig::getCipherKey);
            }
            server.reset();
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
        user = null;
        // MainApplication posts its NetworkInfo provider to the main looper; let it run.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        pointAppAt(server.apiUrl());
        ServerConfig.setPictureServerUrl(server.uploadUrl());
        return server;
    }

    public static StubServer server() {
        if (server == null) start();
        return server;
    }

    /** The URL the app sends its commands to. */
    public static String apiUrl() {
        return server().apiUrl();
    }

    /** Logs the seed merchant in; returns the service.user.view reply (with the new token). */
    public static JsonObject login() {
        return login(ACCOUNT, PASSWORD);
    }

    /** Logs an account in through ProtocolManager and makes the app send its token from now on. */
    public static JsonObject login(String account, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("accountNo", account);
        params.put("deviceId", "test-device");
        params.put("accountPassword", password);
        NetWorkResponse login = ProtocolManager.sendRequest(apiUrl(), "service.app.login", params);
        if (!login.isSuccess) throw new IllegalStateException("login failed: " + login.errorMsg);
        JsonObject session = login.getBizData(JsonObject.class);
        user = new JsonObject();
        user.addProperty("token", session.get("token").getAsString());
        user.addProperty("userId", session.get("userId").getAsString());
        installUser();
        Map<String, String> view = new HashMap<>();
        view.put("userId", user.get("userId").getAsString());
        NetWorkResponse viewed = ProtocolManager.sendRequest(apiUrl(), "service.user.view", view);
        if (!viewed.isSuccess) throw new IllegalStateException("user view failed: " + viewed.errorMsg);
        JsonObject full = viewed.getBizData(JsonObject.class);
        full.addProperty("token", user.get("token").getAsString());
        user = full;
        installUser();
        return user.deepCopy();
    }

    /** Ends the server's sessions: the next request with the current token gets the token-invalid code. */
    public static void expireToken() {
        server().expireTokens();
    }

    /** The token of the last login, or "". */
    public static String token() {
        return user == null ? "" : user.get("token").getAsString();
    }

    private static boolean isMainApplication() {
        return RuntimeEnvironment.getApplication().getClass().getName().equals("com.cx580.paludina.common.MainApplication");
    }

    private static void pointAppAt(String url) {
        // EnvConfig reads MainApplication's resources when it loads; touched under a plain Application it
        // would fail to load for the rest of the sandbox, so it is left alone there.
        if (!isMainApplication()) return;
        try {
            Class<?> env = Class.forName("com.cx580.paludina.common.EnvConfig");
            env.getField("customServerUrl").set(null, url);
            env.getField("useCustomServer").setBoolean(null, true);
        } catch (Throwable notYet) {
            // EnvConfig not in the build yet, or the test runs without MainApplication: callers pass apiUrl().
        }
    }

    /**
     * Hands the logged-in user to the app: with MainApplication its provider reads UserSession; under a
     * plain Application (tests configured without MainApplication) a provider with the same fields is set.
     */
    private static void installUser() {
        if (isMainApplication()) {
            try {
                Class<?> session = Class.forName("com.cx580.paludina.functionModule.userCenter.model.UserSession");
                session.getField("loggingOut").setBoolean(null, false); // as when LoginActivity closes
                for (Method m : session.getMethods()) {
                    if (m.getName().equals("setUser") && m.getParameterTypes().length == 1) {
                        m.invoke(null, new Gson().fromJson(user, m.getParameterTypes()[0]));
                        return;
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("could not hand the user to UserSession", e);
            }
        }
        final JsonObject u = user;
        NetworkInfo.setProvider(new NetworkInfo.InfoProvider() {
            @Override public Context getContext() { return RuntimeEnvironment.getApplication(); }
            @Override public String getDeviceId() { return "test-device"; }
            @Override public String getUserToken() { return field(u, "token"); }
            @Override public String getUserId() { return field(u, "userId"); }
            @Override public String getMerId() { return field(u, "merId"); }
            @Override public String getShopId() { return field(u, "shopId"); }
            @Override public String getCheck() { return RuntimeEnvironment.getApplication().getString(com.cx580.paludina.R.string.default_check); }
            @Override public String getTime() { return RuntimeEnvironment.getApplication().getString(com.cx580.paludina.R.string.default_time); }
            @Override public String getApiVersion() { return "1.0"; }
        });
    }

    private static String field(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }
}
