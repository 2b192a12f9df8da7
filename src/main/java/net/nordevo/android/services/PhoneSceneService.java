/*
 * Shows or hides a caller-info overlay for a phone number passed in start intents. A start with
 * type 1 and a non-empty number fills the overlay either from a fresh cached record in the local
 * database or from a "CallerID" request over the application's shared socket. The socket reply
 * shows the overlay only when it names a number. Any other type, or type 1 with no number extra,
 * hides the overlay and stops the service. The time array collects request, connect and reply
 * timestamps and is passed to OverlayView.show with each display.
 */
package net.nordevo.android.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Nullable;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import net.nordevo.android.ApplicationTC;
import net.nordevo.android.handler.DatabaseHandler;
import net.nordevo.android.network.JsonListener;
import net.nordevo.android.ui.view.OverlayView;
import net.nordevo.android.util.CallerUtils;
import net.nordevo.android.util.MainUtil;
import net.nordevo.android.util.PreferenceUtils;
import net.nordevo.android.util.SettingsUtils;
import net.nordevo.android.util.item.ItemNumber;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")

public class PhoneSceneService extends Service {

    /**
     * Slot 0 holds when the request was emitted, slot 1 when the socket last connected and slot 2
     * when a reply with a number arrived, all from MainUtil.getUnixTime. The cached path passes
     * whatever values earlier requests left in the slots.
     */
    private int time[] = new int[3];

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips all work and only returns the default start result.
        if (intent != null) {
            final Context context = getApplicationContext();
            int type = intent.getIntExtra("type", 0);
            String phoneNumber = intent.getStringExtra("number");
            if (type == 1) {
                // A missing number extra ends the service, while an empty number below only hides
                // the overlay and leaves the service running.
                if (phoneNumber == null) {
                    OverlayView.hide(context);
                    this.stopSelf();
                    return super.onStartCommand(intent, flags, startId);
                }
                if (phoneNumber.isEmpty()) {
                    OverlayView.hide(context);
                } else {
                    String contact = MainUtil.getContact(context, phoneNumber);
                    // When hasJingPin reports true, the overlay work runs 800 ms later through a
                    // Handler on this thread instead of at once.
                    if (CallerUtils.hasJingPin(context)) {
                        new Handler().postDelayed(() -> onViewOverlay(context, intent, phoneNumber, contact), 800);
                    } else {
                        onViewOverlay(context, intent, phoneNumber, contact);
                    }
                }
            } else {
                OverlayView.hide(context);
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void onViewOverlay(Context context, Intent intent, String phoneNumber, String contact) {
        OverlayView.hide(context);
        DatabaseHandler db = new DatabaseHandler(context);
        // The database lookup uses the number after clearNumber, while the socket request below
        // sends the number as received.
        ItemNumber number = db.getNumber(MainUtil.clearNumber(phoneNumber, false));
        // When getMU is set, no overlay is shown at all.
        if (SettingsUtils.getMU(context)) {
            OverlayView.hide(context);
        } else {
            // The cached record counts as fresh while its update time plus the configured update
            // period is still ahead of now. For example, update 1000 plus period 3600 gives 4600,
            // which is fresh at now 4000 but stale at 5000.
            if (number != null && number.getUpdate() + PreferenceUtils.getUpdateNumber(context) > MainUtil.getUnixTime()) {
                // Builds the object for OverlayView.show from cached fields. search_people and
                // search_firm are added only when their values are present.
                JSONObject json = new JSONObject();
                try {
                    json.put("number", number.getNumber());
                    json.put("rate", number.getRate());
                    if (number.getSignature() != null) {
                        json.put("search_people", new JSONObject().put("signature", number.getSignature()));
                    }
                    if (number.getSignatureFirm() != null)
                        json.put("search_firm", new JSONObject().put("title", number.getSignatureFirm()));
                    // A null operator or region is left out of location, since JSONObject.put
                    // removes the key for a null value.
                    if (number.getOperator() != null || number.getRegion() != null) {
                        JSONObject location = new JSONObject();
                        location.put("operator", number.getOperator());
                        location.put("region", number.getRegion());
                        json.put("location", location);
                    }
                    OverlayView.show(ApplicationTC.getInstance(), json, time);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Socket socket = ApplicationTC.getInstance().getSocket();
                socket.connect();
                socket.off(Socket.EVENT_CONNECT, new onConnect());
                // Each connect event records its time in slot 1.
                socket.on(Socket.EVENT_CONNECT, new onConnect());
                // The reply listener is registered only once on the shared socket, so later calls
                // reuse the first one instead of stacking duplicates.
                if (!socket.hasListeners("CallerID")) {
                    socket.on("CallerID", new JsonListener() {
                        @Override
                        public void onCall(JSONObject json) throws JSONException {
                            MainUtil.onSaveNumberInfo(json);
                        }

                        @Override
                        public void onMainCall(JSONObject json) {
                            // Replies without a number are ignored; the others stamp slot 2 and
                            // show the overlay.
                            if (!json.isNull("number")) {
                                time[2] = MainUtil.getUnixTime();
                                OverlayView.show(ApplicationTC.getInstance(), json, time);
                            }
                        }
                    });
                }
                try {
                    JSONObject json = new JSONObject();
                    JSONObject access = PreferenceUtils.getAccess(ApplicationTC.getInstance());
                    json.put("access", access);
                    // The request sends the raw number, the value from MainUtil.getContact and the
                    // full-search setting as other_source.
                    json.put("request", new JSONObject().put("number", phoneNumber).put("contact", contact).put("other_source", SettingsUtils.isFullSearch()));
                    socket.emit("CallerID", json.toString());
                    // Stamped right after emit returns; connect above does not wait for the
                    // connection, so the socket may still be connecting at this point.
                    time[0] = MainUtil.getUnixTime();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Records the connect time in slot 1 of the shared time array.
     */
    public class onConnect implements Emitter.Listener {
        @Override
        public void call(Object... args) {
            time[1] = MainUtil.getUnixTime();
        }
    }
}
