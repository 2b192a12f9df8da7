/*
 * Drives PhoneSceneService as the system would: a phone-state broadcast goes out, and the receiver
 * it reaches starts the service. The test then runs that service by hand, because Robolectric only
 * records started services. The caller overlay is read from the static Overlay.mOverlay. The cache
 * is filled through DatabaseHandler with a chosen update time, which steers the service toward the
 * cached path or the server path. Every test ends with an IDLE broadcast so no overlay outlives
 * it.
 */
package net.nordevo.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerImpl;
import android.widget.TextView;

import net.nordevo.android.AppTest;
import net.nordevo.android.R;
import net.nordevo.android.handler.DatabaseHandler;
import net.nordevo.android.ui.view.Overlay;
import net.nordevo.android.ui.view.OverlayView;
import net.nordevo.android.util.MainUtil;
import net.nordevo.android.util.PreferenceUtils;
import net.nordevo.android.util.SettingsUtils;
import net.nordevo.android.util.item.ItemNumber;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class PhoneSceneServiceTest extends AppTest {

    /** Sends the phone-state broadcast the system sends, and runs the service it starts. */
    private static void phoneState(String state, String number) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Lets the receiver run, so the service intent it starts is queued before it is taken.
        shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Running create and startCommand on the taken intent is what shows or hides the overlay.
        Robolectric.buildService(PhoneSceneService.class, started).create().startCommand(0, 1);
    }

    @After
    public void callEnds() {
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "0");
    }

    private static String shown(int id) {
        // Throws when no overlay is shown, so callers either assert on null separately or wait for
        // a non-null overlay first.
        return ((TextView) Overlay.mOverlay.findViewById(id)).getText().toString();
    }

    private static void cache(String number, String name, int update) {
        ItemNumber item = new ItemNumber();
        item.setNumber(number);
        item.setSignature(name);
        item.setOperator("Beeline");
        item.setRegion("Kazan");
        item.setRate(2);
        // The update time decides freshness: the current time keeps the row within the cache
        // window, while an older one makes the service ask the server.
        item.setUpdate(update);
        new DatabaseHandler(RuntimeEnvironment.getApplication()).addNumber(item);
    }

    /** A fresh cached number shows at once; the end of the call hides it. */
    @Test
    public void ringingCachedNumberShowsOverlay() {
        cache("+79035550101", "Cached Name", MainUtil.getUnixTime());
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+79035550101");
        assertEquals("Cached Name", shown(R.id.textSignature));
        assertEquals("Beeline - Kazan", shown(R.id.textDesc));
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "+79035550101");
        assertNull(Overlay.mOverlay);
    }

    /** An unknown number, or a cache past its window, is asked of the server and its reply shown. */
    @Test
    public void unknownOrStaleNumberAskedOfServer() throws Exception {
        logIn("callee@example.com");
        // Gives the server its own name for the number, different from the cached one, so the
        // shown text proves which source was used.
        ask("Other", new JSONObject().put("go", "ReName").put("number", "79125550102").put("signature", "Server Name").put("type", 0));
        // One second older than the window stored in preferences, so the cached row is just past
        // it.
        int stale = MainUtil.getUnixTime() - (int) PreferenceUtils.getUpdateNumber(RuntimeEnvironment.getApplication()) - 1;
        cache("79125550102", "Old Name", stale);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+79125550102");
        // The condition also guards against a missing overlay, since shown would throw on null.
        waitUntil(() -> Overlay.mOverlay != null && "Server Name".equals(shown(R.id.textSignature)));
        assertEquals("MTS - Moscow", shown(R.id.textDesc));
        // The server's reply is also written back into the cache.
        assertEquals("Server Name", new DatabaseHandler(RuntimeEnvironment.getApplication()).getNumber("79125550102").getSignature());
    }

    /** An outgoing call, whose state broadcasts carry no number, is reported with the dialled one. */
    @Test
    public void outgoingCallReported() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.NEW_OUTGOING_CALL")
                .putExtra("android.intent.extra.PHONE_NUMBER", "79125550105"));
        // This state broadcast carries no number, so the number can only come from the
        // NEW_OUTGOING_CALL broadcast sent just before it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Only the started intent is checked, where type 2 marks the outgoing call; the service
        // itself is not run.
        assertEquals(2, started.getIntExtra("type", 0));
        assertEquals("79125550105", started.getStringExtra("number"));
    }

    /** Robolectric's window manager refusing every window, as the system does without the overlay right. */
    @Implements(value = WindowManagerImpl.class, isInAndroidSdk = false)
    public static class RefusingWindows extends ShadowWindowManagerImpl {
        @Implementation
        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            // Thrown for every window, so both show calls in the test below take the failure path.
            throw new WindowManager.BadTokenException("refused");
        }
    }

    /** A window that could not be attached is dropped for the next caller's. */
    @Test
    @Config(shadows = RefusingWindows.class)
    public void refusedWindowReplacedByNext() throws Exception {
        OverlayView.show(RuntimeEnvironment.getApplication(), new JSONObject().put("number", "79125550106"), new int[3]);
        OverlayView.show(RuntimeEnvironment.getApplication(), new JSONObject().put("number", "79125550107"), new int[3]);
        // The second number is shown, so the first, unattached window did not block the next show.
        assertEquals("79125550107", shown(R.id.textNumber));
    }

    /** The MU setting shows nothing. */
    @Test
    public void muShowsNothing() {
        // With MU on, even a fresh cached number, which would otherwise show at once, leaves no
        // overlay.
        SettingsUtils.setMU(RuntimeEnvironment.getApplication(), true);
        cache("+79035550102", "Cached Name", MainUtil.getUnixTime());
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+79035550102");
        assertNull(Overlay.mOverlay);
    }
}
