/*
 * Keeps call-handling settings and the last incoming-call time in shared-preference files, one
 * file and one key per value, and can end the current call through the telecom service. Each value
 * has a setter that writes through the common apply-or-commit helper and a same-named getter that
 * reads it back. Getters return false, or 0 for the time, when nothing has been stored yet. A
 * separate package lookup reports whether a given app is installed.
 */
package net.nordevo.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telecom.TelecomManager;

public class CallerUtils {

    public static void endCall(final Context context) {
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        // A refused endCall is only printed, so the caller gets no signal that the call was not
        // ended.
        try {
            telecomManager.endCall();
        } catch (SecurityException e) {
            // ANSWER_PHONE_CALLS not granted
            e.printStackTrace();
        }
    }

    public static void incomingTime(Context context, long time) {
        // MODE_MULTI_PROCESS asks the framework to reload the file when another process has
        // changed it, so a value written in one process can be read in another.
        SharedPreferences.Editor sp = context.getSharedPreferences("incomingtime", Context.MODE_MULTI_PROCESS).edit();
        sp.putLong("incoming_time", time);
        SPCommit(sp);
    }

    public static long incomingTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("incomingtime", Context.MODE_MULTI_PROCESS);
        // Returns 0 when no time was ever stored, so callers must treat 0 as unset.
        return sp.getLong("incoming_time", 0L);
    }

    public static void isBlockAndEnd(Context context, boolean yesorno) {
        SharedPreferences.Editor sp = context.getSharedPreferences("isblockandend", Context.MODE_MULTI_PROCESS).edit();
        sp.putBoolean("is_block_and_end", yesorno);
        SPCommit(sp);
    }

    public static boolean isBlockAndEnd(Context context) {
        SharedPreferences sp = context.getSharedPreferences("isblockandend", Context.MODE_MULTI_PROCESS);
        // A getter and its setter must name the same file and key; a mismatch in either silently
        // reads the false default.
        return sp.getBoolean("is_block_and_end", false);
    }

    public static void isAutoBlock(Context context, boolean yesorno) {
        SharedPreferences.Editor sp = context.getSharedPreferences("isautoblock", Context.MODE_MULTI_PROCESS).edit();
        sp.putBoolean("is_auto_block", yesorno);
        SPCommit(sp);
    }

    public static boolean isAutoBlock(Context context) {
        SharedPreferences sp = context.getSharedPreferences("isautoblock", Context.MODE_MULTI_PROCESS);
        return sp.getBoolean("is_auto_block", false);
    }

    public static void blockHangup(Context context, boolean yesorno) {
        SharedPreferences.Editor sp = context.getSharedPreferences("blockhangup", Context.MODE_MULTI_PROCESS).edit();
        sp.putBoolean("block_hangup", yesorno);
        SPCommit(sp);
    }

    public static boolean blockHangup(Context context) {
        SharedPreferences sp = context.getSharedPreferences("blockhangup", Context.MODE_MULTI_PROCESS);
        return sp.getBoolean("block_hangup", false);
    }

    public static void useNewCallEnd(Context context, boolean yesorno) {
        SharedPreferences.Editor sp = context.getSharedPreferences("usenewcallend", Context.MODE_MULTI_PROCESS).edit();
        sp.putBoolean("use_new_call_end", yesorno);
        SPCommit(sp);
    }

    public static boolean useNewCallEnd(Context context) {
        SharedPreferences sp = context.getSharedPreferences("usenewcallend", Context.MODE_MULTI_PROCESS);
        return sp.getBoolean("use_new_call_end", false);
    }

    public static void newCallEndFailed(Context context, boolean yesorno) {
        // The file name here, usenewcallendfailed, differs from the key name, and the getter below
        // has to open that same file to read the value back.
        SharedPreferences.Editor sp = context.getSharedPreferences("usenewcallendfailed", Context.MODE_MULTI_PROCESS).edit();
        sp.putBoolean("new_call_end_failed", yesorno);
        SPCommit(sp);
    }

    public static boolean newCallEndFailed(Context context) {
        SharedPreferences sp = context.getSharedPreferences("usenewcallendfailed", Context.MODE_MULTI_PROCESS);
        return sp.getBoolean("new_call_end_failed", false);
    }

    public static void hasJingPin(Context context, boolean yesorno) {
        SharedPreferences.Editor sp = context.getSharedPreferences("hasjingpin", Context.MODE_MULTI_PROCESS).edit();
        sp.putBoolean("has_jing_pin", yesorno);
        SPCommit(sp);
    }

    public static boolean hasJingPin(Context context) {
        SharedPreferences sp = context.getSharedPreferences("hasjingpin", Context.MODE_MULTI_PROCESS);
        return sp.getBoolean("has_jing_pin", false);
    }

    /**
     * apply updates memory at once and writes to disk in the background with no result, while
     * commit blocks and returns success; that result is dropped here either way.
     */
    private static void SPCommit(SharedPreferences.Editor sp) {
        // Gingerbread, API level 9, is the first level with apply; older systems fall back to
        // commit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            sp.apply();
        } else {
            sp.commit();
        }
    }

    public static boolean checkPackage(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            // The flags value 0 requests basic package data only, which is enough to prove the
            // package exists.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception ignored) {
        }
        // Any exception from the lookup, such as a package that is not installed, leaves
        // packageInfo null, so the method returns false.
        return packageInfo != null;
    }
}
