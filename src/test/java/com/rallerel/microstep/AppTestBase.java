/*
 * Shared JUnit base for the app's Robolectric tests. Before each test it starts the local backend
 * server on PORT and the OpenApiServer; after each test it stops both, resets the ImServerStandIn,
 * WeChat, location and update settings, and nulls two singleton fields. Subclasses drive screens
 * on the main looper and use idleFor to let answers from the servers' threads arrive. They reach
 * the backend directly with call, usually through registerUser and loginAs, which writes the new
 * user into Global as logged in.
 */
package com.rallerel.microstep;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.rallerel.microstep.readwrite.Global;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Map;

import backend.BackendServer;
import com.baidu.location.LocationClient;
import com.tencent.mm.sdk.openapi.WXApiImpl;
import com.umeng.update.UmengUpdateAgent;
import io.rong.imlib.ImServerStandIn;
import openapi.OpenApiServer;

/**
 * Runs each test on a fresh backend stand-in and a fresh app state (the app's singletons and the stand-ins'
 * run settings live for the process, so they are cleared after each test).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The backend stand-in's port; the app reaches it through the microstep.server setting. */
    protected static final int PORT = Integer.getInteger("microstep.port", 8086);

    /**
     * Holds the server started for the current test, so clearApp stops that same instance.
     */
    protected BackendServer server;

    @Before
    public void startServer() {
        // A new server per test on the same port, which relies on the previous test's clearApp
        // having stopped the last one.
        server = BackendServer.start(PORT);
        OpenApiServer.start();
    }

    @After
    public void clearApp() throws Exception {
        server.stop();
        OpenApiServer.stop();
        ImServerStandIn.reset();
        // Puts WeChat back to not installed, so a test that calls setInstalled(true) needs no
        // cleanup of its own.
        WXApiImpl.setInstalled(false);
        LocationClient.clearDeviceLocation();
        UmengUpdateAgent.setUpdateResponse(null);
        // Each pair names a class and one of its static fields; the field is found by reflection
        // and set to null. A renamed field throws NoSuchFieldException and fails the tear-down.
        for (String[] f : new String[][]{{"com.rallerel.microstep.readwrite.Global", "instance"},
                {"de.greenrobot.event.EventBus", "defaultInstance"}}) {
            java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    protected Global global() {
        return Global.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper, its clock moving with real time, while the backend's answers arrive. */
    protected void idleFor(long millis) {
        // Each round advances the main looper's clock 20 ms and runs what is due, then sleeps 20
        // ms so network threads can post. For millis 300 that is about 15 rounds; with millis 0
        // the do-while still runs once.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait at once and skips the final idle.
                return;
            }
        } while (System.currentTimeMillis() < end);
        // Runs whatever was posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the given activity started last. */
    protected Activity startNext(Activity from) {
        // The intent is removed from the shadow's queue, so a second call returns the next start.
        // If nothing was started it is null and the next line throws NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls a backend action as another client would; returns the whole answer. */
    protected JSONObject call(String action, Map<String, Object> params) throws Exception {
        // Builds a body such as count=500&token=abc. Only values are URL-encoded, and an empty map
        // sends an empty body.
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/app/" + action).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // HttpURLConnection throws IOException here on an error status, so that call fails the
        // test.
        try (InputStream in = c.getInputStream()) {
            in.transferTo(bytes);
        }
        return new JSONObject(bytes.toString("UTF-8"));
    }

    /** Registers a user through the backend (code, then register) and returns its data (uid, token, ...). */
    protected JSONObject registerUser(String mobile, String password) throws Exception {
        // The code step must come first, because register needs the code that lastCode reads back
        // for this mobile.
        call("chapta", Map.of("mobile", mobile, "type", 1));
        return call("register", Map.of("mobile", mobile, "auth_code", BackendServer.lastCode(mobile),
                "password", password)).getJSONObject("data");
    }

    /** Keeps a registered user as the app's logged-in user, as RegistThreeActivity does. */
    protected JSONObject loginAs(String mobile) throws Exception {
        JSONObject user = registerUser(mobile, "secret1");
        Global global = global();
        // optString gives an empty string for a missing key, so a reply lacking uid or token logs
        // in empty values instead of failing here.
        global.setUserId(user.optString("uid"));
        global.setUserName(user.optString("nickname"));
        global.setToken(user.optString("token"));
        global.setLogin(true);
        return user;
    }
}
