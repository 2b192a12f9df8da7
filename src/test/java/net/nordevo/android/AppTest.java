/*
 * Gives every test class one shared StubServer and points the app at it through the api.url system
 * property. The server is seeded once with two products, two tags and an operator entry for the
 * 7912 prefix. Tests reach the server over the app's own socket: logIn signs in and stores the
 * access, and ask then sends that access with each request. All waiting goes through waitUntil,
 * which keeps running the main looper so posted callbacks land between checks. The socket is
 * disconnected after every test so the next one connects afresh.
 */
package net.nordevo.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import io.socket.client.Socket;

import net.nordevo.android.util.PreferenceUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/**
 * Base of the app's tests: one stand-in server for the whole run, which the app reaches through
 * api.url, and helpers that wait for its answers while the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new StubServer();
            System.setProperty("api.url", server.start());
            // Seeded data the subclasses assert on: numbers beginning 7912 resolve to operator MTS
            // in Moscow.
            server.addProduct("premium_month", "One month", 99, "Every name of a number");
            server.addProduct("premium_year", "One year", 990, "");
            server.addTag("Delivery");
            server.addTag("Bank");
            server.addOperator("7912", "MTS", "Moscow");
        }
    }

    /**
     * ask and logIn call connect themselves, so dropping the connection here keeps one test's
     * session and listeners out of the next.
     */
    @After
    public void closeSocket() {
        ApplicationTC.getInstance().getSocket().disconnect();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling before each check lets callbacks posted to the main looper run before the
            // condition is read. The 20 ms sleep gives background socket threads time to deliver.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Sends one request as the app's screens do and waits for the server's reply to it. */
    public static JSONObject ask(String event, JSONObject request) throws Exception {
        Socket socket = ApplicationTC.getInstance().getSocket();
        AtomicReference<String> reply = new AtomicReference<>();
        // The one-shot listener is registered before emit so a fast reply cannot be missed. The
        // reply arrives on a socket thread, hence the AtomicReference.
        socket.once(event, args -> reply.set(String.valueOf(args[0])));
        socket.connect();
        // The request travels inside an envelope with the access stored by logIn, so authenticated
        // events need logIn first.
        socket.emit(event, new JSONObject().put("access", PreferenceUtils.getAccess(ApplicationTC.getInstance()))
                .put("request", request).toString());
        waitUntil(() -> reply.get() != null);
        return new JSONObject(reply.get());
    }

    /** How many registrations the app's local broadcasts of this action reach now. */
    @SuppressWarnings("unchecked")
    public static int receivers(String action) throws ReflectiveOperationException {
        // Reads LocalBroadcastManager's private mActions map, keyed by action. An action with no
        // entry counts as 0.
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        List<?> registered = ((Map<String, List<?>>) actions.get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()))).get(action);
        return registered == null ? 0 : registered.size();
    }

    /** Waits until an activity of this class is started, skipping other starts; returns its intent. */
    public static Intent waitForStart(Class<?> activity) {
        AtomicReference<Intent> found = new AtomicReference<>();
        waitUntil(() -> {
            Intent intent;
            // Drains the queue of started activities on every poll. Intents for other classes are
            // consumed and lost, so a later check cannot see them.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                    found.set(intent);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /** An id token as the sign-in stand-in's caller hands it back: a JWT with an email claim. */
    public static String idToken(String email) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        // Header {"alg":"none"}, a payload with the email claim, and the literal signature stub,
        // each segment URL-safe Base64 without padding, as JWT segments are.
        return b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(("{\"email\":\"" + email + "\"}").getBytes(StandardCharsets.UTF_8)) + ".stub";
    }

    /** Signs in to the server over the app's socket, as StartActivity does, and stores the access. */
    public static void logIn(String email) throws Exception {
        ApplicationTC app = ApplicationTC.getInstance();
        Socket socket = app.getSocket();
        AtomicReference<String> reply = new AtomicReference<>();
        // The Single reply is cast to String and parsed as JSON; its phone object carries the
        // email and access_token stored below.
        socket.once("Single", args -> reply.set((String) args[0]));
        socket.connect();
        socket.emit("Single", new JSONObject().put("token_id", idToken(email)).toString());
        waitUntil(() -> reply.get() != null);
        JSONObject phone = new JSONObject(reply.get()).getJSONObject("phone");
        PreferenceUtils.logIn(app, phone.getString("email"), phone.getString("access_token"));
    }
}
