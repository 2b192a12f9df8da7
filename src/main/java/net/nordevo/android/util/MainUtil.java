/*
 * Collects static helpers that reach the app's database, preferences and shared socket through
 * ApplicationTC. clearNumber and onNumberConverter bring numbers into one form before they are
 * compared or stored. Server replies come in on the shared socket. "Search" replies are cached
 * through onSaveNumberInfo and announced with a local broadcast, and "Other" replies are shown as
 * toasts. getAllCallLogsFromDataBaseAsync copies new call-log rows into the database off the main
 * thread and hands the full list back over the Otto bus.
 */
package net.nordevo.android.util;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.Locale;

import net.nordevo.android.ApplicationTC;
import net.nordevo.android.event.BusProvider;
import net.nordevo.android.event.CallHistoryUpdate;
import net.nordevo.android.handler.DatabaseHandler;
import net.nordevo.android.network.JsonListener;
import net.nordevo.android.ui.dialog.DialogDefSim;
import net.nordevo.android.util.item.ItemCall;
import net.nordevo.android.util.item.ItemContact;
import net.nordevo.android.util.item.ItemNumber;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App-wide helpers: the number form that the database, the cache and the server compare, phone
 * book and call log access, permissions, and the shared socket replies.
 */
public class MainUtil {

    /**
     * PermissionFragment passes these codes and the activity matches them in its result callbacks,
     * so the two values must stay different.
     */
    public static final int PERMISSIONS_REQUEST_CODE = 1001;
    public static final int MANAGE_OVERLAY_REQUEST_CODE = 1002;

    /**
     * What the app cannot work without: the phone state, the call log, the phone book and calls.
     */
    public static final String[] BASE_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.CALL_PHONE
    };

    /**
     * Returns false at the first permission that is not granted, so true means all four are
     * granted.
     */
    public static boolean canBasePermissions(Context context) {
        for (String permission : BASE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    public static boolean checkPermissionOverlay(Context context) {
        // Settings.canDrawOverlays reports the permission that OverlayView's
        // TYPE_APPLICATION_OVERLAY window needs.
        return Settings.canDrawOverlays(context);
    }

    /**
     * Keeps the digits only ("+7 (912) 555-01-02" gives "79125550102"); with plus, a leading "+"
     * is put back. Null stays null.
     */
    public static String clearNumber(String number, boolean plus) {
        if (number == null)
            return null;
        // Every run of non-digits is removed, so digit-free input gives "", or "+" when plus is
        // set.
        String digits = number.replaceAll("\\D+", "");
        return plus ? "+" + digits : digits;
    }

    /**
     * A number as the device shows it, in the same form as clearNumber: a local number is first
     * given the country code of the SIM, where the SIM's country is known.
     */
    public static String onNumberConverter(Context context, String number) {
        // A number that already starts with "+" skips the conversion and is only stripped, so "+7
        // 912" gives "7912".
        if (number != null && !number.startsWith("+")) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String iso = tm != null ? tm.getSimCountryIso() : null;
            // Telephony gives the country in lower case, and it is upper-cased for
            // formatNumberToE164. With no SIM or no country the number goes on unchanged.
            if (iso != null && !iso.isEmpty()) {
                String e164 = PhoneNumberUtils.formatNumberToE164(number, iso.toUpperCase(Locale.ROOT));
                // formatNumberToE164 returns null when the number does not parse for that country,
                // and the original is cleaned instead. The result never keeps the "+", so
                // "+79125550102" becomes "79125550102".
                if (e164 != null)
                    number = e164;
            }
        }
        return clearNumber(number, false);
    }

    /**
     * The phone book's name for the number, or null when there is none or the phone book may not
     * be read.
     */
    public static String getContact(Context context, String number) {
        if (number == null || number.isEmpty())
            return null;
        // Uri.encode escapes "+" and other reserved characters in the path, and PhoneLookup
        // matches numbers stored in other formats.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        // try-with-resources closes the cursor on every path and skips the close when the query
        // returned null.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            // When several contacts share the number, the first row's name is returned.
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(0);
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getUnixTime() {
        // Seconds since the epoch, the unit that the cache's update time and UpdateFragment's DAY
        // use.
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Caches a server reply (CallerID, Search) under its cleaned number: the person's name, else
     * the firm's, operator, region, rate and the time of saving.
     */
    public static void onSaveNumberInfo(JSONObject json) throws JSONException {
        // A reply with no number, or a null one, stores nothing.
        if (json.isNull("number"))
            return;
        ItemNumber item = new ItemNumber();
        item.setNumber(json.getString("number"));
        // A person wins over a firm. A missing "signature" or "title" throws JSONException to the
        // caller, and then nothing is stored.
        if (!json.isNull("search_people"))
            item.setSignature(json.getJSONObject("search_people").getString("signature"));
        else if (!json.isNull("search_firm"))
            item.setSignature(json.getJSONObject("search_firm").getString("title"));
        if (!json.isNull("location")) {
            JSONObject location = json.getJSONObject("location");
            // A null fallback keeps a missing operator or region as null rather than "".
            item.setOperator(location.optString("operator", null));
            item.setRegion(location.optString("region", null));
        }
        // The rate is 0 when the reply has none.
        item.setRate(json.optInt("rate", 0));
        item.setUpdate(getUnixTime());
        // Each call opens a new DatabaseHandler on the application context.
        new DatabaseHandler(ApplicationTC.getInstance()).addNumber(item);
    }

    /**
     * What the server is told about this app: package, version and Android release.
     */
    public static JSONObject getAppInfo() {
        // On failure the object holds the fields put so far and may be empty, but it is never
        // null.
        JSONObject info = new JSONObject();
        try {
            Context context = ApplicationTC.getInstance();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.put("packageName", context.getPackageName())
                    .put("versionName", packageInfo.versionName)
                    .put("versionCode", packageInfo.versionCode)
                    .put("sdk", android.os.Build.VERSION.SDK_INT);
        } catch (PackageManager.NameNotFoundException | JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Imports the device call log rows newer than the last imported one, then, on the executor,
     * reads the call list, keeps a copy with FilesUtils and posts it as a CallHistoryUpdate on the
     * main thread.
     */
    public static void getAllCallLogsFromDataBaseAsync() {
        final Context context = ApplicationTC.getInstance();
        // The work runs on AsyncExecutorUtil's executor, and the caller returns at once.
        AsyncExecutorUtil.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<ItemCall> calls;
                // One run at a time, so a row is never imported twice.
                synchronized (MainUtil.class) {
                    DatabaseHandler db = new DatabaseHandler(context);
                    importCallLog(context, db);
                    // The list is read inside the lock, after the import, so it includes the rows
                    // just added and uses the updated last date.
                    calls = db.getCalls(PreferenceUtils.getLastDataCallLogs(context));
                }
                // Writing the file and posting happen outside the lock, so the next import does
                // not wait for them.
                FilesUtils.saveCallLogsToFile(calls);
                // Otto's default bus throws when posted to off the main thread, so the post is
                // handed to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        BusProvider.getInstance().post(new CallHistoryUpdate(calls));
                    }
                });
            }
        });
    }

    private static void importCallLog(Context context, DatabaseHandler db) {
        // The cursor columns 0 to 5 used below follow this order, so both must change together.
        String[] projection = {CallLog.Calls.TYPE, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
                CallLog.Calls.COUNTRY_ISO, CallLog.Calls.DATE, CallLog.Calls.DURATION};
        // Only rows dated after the stored mark are read, oldest first, so the mark only moves
        // forward. With a mark of 1000 and rows at 1200 and 1500, the mark ends at 1500.
        try (Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection,
                CallLog.Calls.DATE + " > ?", new String[]{String.valueOf(PreferenceUtils.getLastDataCallLogs(context))},
                CallLog.Calls.DATE + " ASC")) {
            while (cursor != null && cursor.moveToNext()) {
                long date = cursor.getLong(4);
                db.addCall(new ItemCall(0, cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), date, cursor.getLong(5), null));
                // The mark is saved after every row, so a run cut short starts after the last
                // imported row next time.
                PreferenceUtils.setLastDataCallLogs(context, date);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the number. With dual SIM on, the SIM chosen in the settings is used (2 is SIM 1, 3
     * is SIM 2), and "ask every time" (0) opens DialogDefSim; otherwise the phone's default SIM
     * calls. Without the call permission the dialer opens with the number.
     */
    public static void onCall(Context context, String number) {
        int defsim = SettingsUtils.getDefsim(context);
        // Only an Activity can host DialogDefSim. From any other context, setting 0 falls through
        // to a call on the default SIM.
        if (SettingsUtils.isDual(context) && defsim == 0 && context instanceof Activity) {
            new DialogDefSim((Activity) context, number).show(((Activity) context).getFragmentManager(), "dialog_defsim");
            return;
        }
        // ACTION_CALL needs CALL_PHONE, while ACTION_DIAL only opens the dialer with the number
        // filled in.
        boolean canCall = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
        Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        // NEW_TASK is required when the context is not an Activity, such as a service or the
        // application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Setting 2 gives slot 0 and 3 gives slot 1, and both extras carry the same slot. Any
        // other value adds no slot.
        if (SettingsUtils.isDual(context) && defsim >= 2) {
            intent.putExtra("com.android.phone.extra.slot", defsim - 2);
            intent.putExtra("simSlot", defsim - 2);
        }
        context.startActivity(intent);
    }

    public static void onSendSms(Context context, String number) {
        // "smsto:" opens a messaging app with the number filled in; NEW_TASK is set for the same
        // reason as in onCall.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's label is the copied text itself.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    /**
     * Saves the number among the app's own contacts; with reload, open contact lists refresh.
     */
    public static void onContactAdd(Context context, String number, String signature, boolean reload) {
        ItemContact contact = new ItemContact();
        contact.setNumber(number);
        contact.setSignature(signature);
        new DatabaseHandler(context).addContact(contact);
        if (reload)
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("RELOAD_CONTACTS"));
    }

    /**
     * Reports the number as spam to the server; its "Other" reply is shown by onReturnOther.
     */
    public static void onSpamsend(Context context, String number) {
        Socket socket = ApplicationTC.getInstance().getSocket();
        // The socket is connected only when it is not already, and the emit follows straight
        // after.
        if (!socket.connected())
            socket.connect();
        try {
            JSONObject json = new JSONObject();
            json.put("access", PreferenceUtils.getAccess(context));
            // The request has the same shape as UpdateFragment's: the access value plus a request
            // whose "go" names the action.
            json.put("request", new JSONObject().put("go", "spam").put("number", number));
            socket.emit("Other", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) ApplicationTC.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, getActiveNetworkInfo returns null and the result is false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The app-wide "Other" listener: a reply's message, or its error's message, is toasted.
     */
    public static class onReturnOther extends JsonListener {
        @Override
        public void onMainCall(JSONObject json) throws JSONException {
            // A top-level "message" wins. Only when it is absent is error.message used, and with
            // neither nothing is shown.
            String message = json.optString("message", null);
            if (message == null && !json.isNull("error"))
                message = json.getJSONObject("error").optString("message", null);
            if (message != null)
                Toast.makeText(ApplicationTC.getInstance(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The app-wide "Search" listener: the reply is cached, then RELOAD_INFO makes the number
     * screen reload and close its loader.
     */
    public static class onReturnSearch extends JsonListener {
        @Override
        public void onCall(JSONObject json) throws JSONException {
            // A JSONException from onSaveNumberInfo is passed on to JsonListener.
            onSaveNumberInfo(json);
        }

        @Override
        public void onMainCall(JSONObject json) {
            // A local broadcast, so only receivers in this process registered for "RELOAD_INFO"
            // get it.
            LocalBroadcastManager.getInstance(ApplicationTC.getInstance()).sendBroadcast(new Intent("RELOAD_INFO"));
        }
    }
}
