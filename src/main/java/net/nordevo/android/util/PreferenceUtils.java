/*
 * Keeps small pieces of app state in the package's default SharedPreferences through static setter
 * and getter pairs that share one key per value: feedback and policy flags, sync and call
 * timestamps, login credentials, purchase records, premium and hidden flags, and update markers.
 * Setters open a fresh editor, write their keys and hand the editor to SPCommit, which chooses
 * apply or commit by platform level. Getters read straight from the preferences and fall back to a
 * per-key default when the key was never written. getAccess, onLoadBuys and onLoadBuyHidden
 * repackage stored strings into JSONObject payloads.
 */
package net.nordevo.android.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceUtils {

    /**
     * The string values, not the constant names, are what is stored on disk, so changing a string
     * loses every value saved under the old one; FEEDBACK, for example, is stored as FEEDBACK2.
     */
    private static final String RESENDTIME = "RESENDTIME";

    private static final String LAST_SYNC_CALL = "LAST_SYNC_CALL";

    public static final String FEEDBACK = "FEEDBACK2";

    private static final String USER_EMAIL = "user_email";
    private static final String USER_TOKEN = "user_token";

    /**
     * Public so other classes can use the same names; BUY_HASH and BUY_PRODUCT_ID also serve as
     * the JSON field names returned by onLoadBuys and onLoadBuyHidden.
     */
    public static final String BUY_HASH = "buy_hash";
    public static final String BUY_PRODUCT_ID = "buy_product_id";
    private static final String IS_PREMIUM = "IS_PREMIUM";
    private static final String IS_HIDDEN = "IS_HIDDEN";
    private static final String IS_BUY_HIDDEN = "IS_BUY_HIDDEN";
    private static final String IS_POLICIES = "IS_POLICIES";

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void onFeedback(Context context, boolean enabled) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean(FEEDBACK, enabled);
        SPCommit(edit);
    }

    /**
     * Defaults to true, so feedback counts as on until onFeedback(context, false) has been stored.
     */
    public static boolean onFeedback(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(FEEDBACK, true);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void setPolicies(Context context, boolean enabled) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean(IS_POLICIES, enabled);
        SPCommit(edit);
    }

    public static boolean getPolicies(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(IS_POLICIES, false);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void setTimeLastSyncCall(Context context, long last) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putLong(LAST_SYNC_CALL, last);
        SPCommit(edit);
    }

    public static long getTimeLastSyncCall(Context context) {
        // Returns 1 rather than 0 when no sync time has been stored yet.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(LAST_SYNC_CALL, 1);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void setLastDataCallLogs(Context context, long last) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putLong("call_logs_last_data", last);
        SPCommit(edit);
    }

    public static long getLastDataCallLogs(Context context) {
        // Same default of 1 as the sync time when call logs were never recorded.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("call_logs_last_data", 1);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void setUpdateNumber(Context context, int time) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putInt("update_number", time);
        SPCommit(edit);
    }

    public static long getUpdateNumber(Context context) {
        // Written with putInt but returned widened to long; when unset the default is 60 * 60 * 24
        // * 4 = 345600.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("update_number", 60 * 60 * 24 * 4);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void setLastCall(Context context, long time) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putLong("last_call", time);
        SPCommit(edit);
    }

    public static long getLastCall(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("last_call", 1);
    }

    /**
     * Both credentials go through one editor, so they are applied together; on Android a null
     * string passed to putString removes the key, so getEmail or getToken then returns null and
     * canAuth reports false.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void logIn(Context context, String email, String token) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString(USER_EMAIL, email);
        edit.putString(USER_TOKEN, token);
        SPCommit(edit);
    }

    /**
     * Removes both credentials in one edit, so getEmail and getToken fall back to null and canAuth
     * returns false.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void goOut(Context context) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.remove(USER_EMAIL);
        edit.remove(USER_TOKEN);
        SPCommit(edit);
    }

    public static String getEmail(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(USER_EMAIL, null);
    }

    public static String getToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(USER_TOKEN, null);
    }

    /**
     * True only when both email and token are stored; one without the other counts as signed out.
     */
    public static boolean canAuth(Context context) {
        return getEmail(context) != null && getToken(context) != null;
    }

    /**
     * org.json drops a key whose value is null, so when signed out the object holds only appInfo.
     * If a put throws, the partly built object is discarded and null is returned, so callers must
     * check for null.
     */
    public static JSONObject getAccess(Context context) {
        JSONObject access = null;
        try {
            access = new JSONObject()
                    .put("email", PreferenceUtils.getEmail(context))
                    .put("token", PreferenceUtils.getToken(context))
                    .put("appInfo", MainUtil.getAppInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return access;
    }

    /**
     * Hash and product id are written through two separate editors, each passed to SPCommit, so
     * they are persisted as two independent edits, hash first.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void onSaveBuys(Context context, String hash, String product_id) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString(BUY_HASH, hash);
        SPCommit(edit);
        edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString(BUY_PRODUCT_ID, product_id);
        SPCommit(edit);
    }

    /**
     * A value that was never saved reads as the string none, so an empty store gives {buy_hash:
     * none, buy_product_id: none}.
     */
    public static JSONObject onLoadBuys(Context context) {
        final JSONObject object = new JSONObject();
        try {
            object.put(BUY_HASH, PreferenceManager.getDefaultSharedPreferences(context).getString(BUY_HASH, "none"));
            object.put(BUY_PRODUCT_ID, PreferenceManager.getDefaultSharedPreferences(context).getString(BUY_PRODUCT_ID, "none"));
        } catch (JSONException ignored) {
        }
        return object;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void onSaveBuyHidden(Context context, String hash) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("buy_hidden_hash", hash);
        SPCommit(edit);
    }

    /**
     * Reads the separate buy_hidden_hash key but returns it under the BUY_HASH field, giving the
     * same JSON shape as the hash part of onLoadBuys, with none when unset.
     */
    public static JSONObject onLoadBuyHidden(Context context) {
        final JSONObject object = new JSONObject();
        try {
            object.put(BUY_HASH, PreferenceManager.getDefaultSharedPreferences(context).getString("buy_hidden_hash", "none"));
        } catch (JSONException ignored) {
        }
        return object;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void setResendTime(Context context, long time) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putLong(RESENDTIME, time);
        SPCommit(edit);
    }

    public static long getResendTime(Context context) {
        // Defaults to 0 when no resend time was stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(RESENDTIME, 0);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void onPremium(Context context, boolean is) {
        // A null context skips the write instead of throwing; the matching getter returns false in
        // the same case.
        if (context != null && PreferenceManager.getDefaultSharedPreferences(context) != null) {
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
            edit.putBoolean(IS_PREMIUM, is);
            SPCommit(edit);
        }
    }

    public static boolean onPremium(Context context) {
        if (context != null && PreferenceManager.getDefaultSharedPreferences(context) != null) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(IS_PREMIUM, false);
        }
        return false;
    }

    /**
     * Same null-guarded pattern as onPremium, applied to the hidden flag.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void onHidden(Context context, boolean is) {
        if (context != null && PreferenceManager.getDefaultSharedPreferences(context) != null) {
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
            edit.putBoolean(IS_HIDDEN, is);
            SPCommit(edit);
        }
    }

    public static boolean onHidden(Context context) {
        if (context != null && PreferenceManager.getDefaultSharedPreferences(context) != null) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(IS_HIDDEN, false);
        }
        return false;
    }

    /**
     * Same null-guarded pattern again, for the buy-hidden flag.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void onBuyHidden(Context context, boolean is) {
        if (context != null && PreferenceManager.getDefaultSharedPreferences(context) != null) {
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
            edit.putBoolean(IS_BUY_HIDDEN, is);
            SPCommit(edit);
        }
    }

    public static boolean onBuyHidden(Context context) {
        if (context != null && PreferenceManager.getDefaultSharedPreferences(context) != null) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(IS_BUY_HIDDEN, false);
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void setUpdateC(Context context, boolean b) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean("update_c", b);
        SPCommit(edit);
    }

    public static boolean getUpdateC(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("update_c", false);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void setLastUpdateDialog(Context context, long l) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Stored under LastUpdateDialog2; getLastUpdateDialog returns 0 until this has been
        // called.
        edit.putLong("LastUpdateDialog2", l);
        SPCommit(edit);
    }

    public static long getLastUpdateDialog(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("LastUpdateDialog2", 0);
    }

    /**
     * apply, available from API 9 (Gingerbread), updates the in-memory map at once and writes to
     * disk in the background; older platforms use the synchronous commit, whose boolean result is
     * ignored here. In both cases a getter called right after a setter sees the new value.
     */
    private static void SPCommit(final SharedPreferences.Editor editor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            editor.apply();
        else
            editor.commit();
    }

}
