/*
 * Stores caller-ID display and search settings in the default SharedPreferences as static setter
 * and getter pairs, most of them sharing one method name and differing only by argument list.
 * Setters open an editor, write one key and pass it to SPCommit, which uses apply on API 9 and
 * above and commit below that. Getters return a per-key default when nothing is stored. The
 * isFullSearch getter is the one reader that takes no Context and goes through the application
 * instance instead.
 */
package net.nordevo.android.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import net.nordevo.android.ApplicationTC;

public class SettingsUtils {

    /**
     * The stored string is callerid_desing and must stay exactly as written, or designs saved
     * earlier are no longer found.
     */
    private static final String CALLERID_DESIGN = "callerid_desing";

    private static final String CALLERID_FONT_SIZE = "callerid_font_size";

    private static final String IS_DUALSIM = "is_dualsim";

    private static final String DEFSIM = "defsim";

    private static final String SOU = "search_only_unknown";

    private static final String MU = "must_unknown";

    private static final String IS_FULL_SEARCH = "IS_FULL_SEARCH";

    private static final String CALLERID_POS_Y = "callerid_pos_y";

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void setSOU(Context context, boolean enabled) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean(SOU, enabled);
        SPCommit(edit);
    }

    public static boolean getSOU(Context context) {
        // Defaults to true, unlike every other boolean setting in this class, all of which default
        // to false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SOU, true);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void setMU(Context context, boolean enabled) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean(MU, enabled);
        SPCommit(edit);
    }

    public static boolean getMU(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MU, false);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void CalleridPosY(Context context, int enabled) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putInt(CALLERID_POS_Y, enabled);
        SPCommit(edit);
    }

    public static int CalleridPosY(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(CALLERID_POS_Y, 10);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void onCalleridDesign(Context context, int design) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putInt(CALLERID_DESIGN, design);
        SPCommit(edit);
    }

    public static int onCalleridDesign(Context context) {
        // Returns design 0 when none has been chosen.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(CALLERID_DESIGN, 0);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void onCalleridFontsize(Context context, int size) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putInt(CALLERID_FONT_SIZE, size);
        SPCommit(edit);
    }

    public static int onCalleridFontsize(Context context) {
        // Font size 0 is returned when nothing has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(CALLERID_FONT_SIZE, 0);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void isDual(Context context, boolean is) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean(IS_DUALSIM, is);
        SPCommit(edit);
    }

    public static boolean isDual(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(IS_DUALSIM, false);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void setDefsim(Context context, int sim) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putInt(DEFSIM, sim);
        SPCommit(edit);
    }

    public static int getDefsim(Context context) {
        // SIM index 0 is returned when no default SIM has been set.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(DEFSIM, 0);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void isFullSearch(Context context, boolean is) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean(IS_FULL_SEARCH, is);
        SPCommit(edit);
    }

    /**
     * Reads through ApplicationTC.getInstance() instead of a passed Context, so it only works once
     * that instance exists; it still reads the same default preferences the setter above writes
     * to, because both resolve to the package's default file.
     */
    public static boolean isFullSearch() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationTC.getInstance()).getBoolean(IS_FULL_SEARCH, false);
    }

    /**
     * Same choice as in PreferenceUtils: apply from Gingerbread on, synchronous commit on older
     * platforms.
     */
    private static void SPCommit(final SharedPreferences.Editor editor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            editor.apply();
        else
            editor.commit();
    }

}
