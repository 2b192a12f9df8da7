/*
 * Robolectric tests of MainUtil and DatabaseHandler around one rule: every form of a number is
 * reduced to the same bare digits before it is stored or looked up. clearNumber and
 * onNumberConverter are checked directly. onSaveNumberInfo is checked through the cache row it
 * writes, and notes and spam through DatabaseHandler lookups made with other forms. The last test
 * drives onCall through three SettingsUtils states and reads the intent or dialog each one
 * produces.
 */
package net.nordevo.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import net.nordevo.android.AppTest;
import net.nordevo.android.handler.DatabaseHandler;
import net.nordevo.android.util.item.ItemNumber;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainUtilTest extends AppTest {

    /** One digits-only form for the database, the cache and the server. */
    @Test
    public void numberForms() {
        // Every non-digit is removed, and true puts a single plus back in front. null passes
        // through as null.
        assertEquals("79125550102", MainUtil.clearNumber("+7 (912) 555-01-02", false));
        assertEquals("+79125550102", MainUtil.clearNumber("7 912 555 01 02", true));
        assertNull(MainUtil.clearNumber(null, false));

        Context context = RuntimeEnvironment.getApplication();
        // Without a SIM country the leading 8 is kept. Once the shadow TelephonyManager reports
        // ru, "8 912 555-01-02" becomes 79125550102, and a +7 form loses only its plus and
        // separators.
        assertEquals("89125550102", MainUtil.onNumberConverter(context, "8 912 555-01-02"));
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("ru");
        assertEquals("79125550102", MainUtil.onNumberConverter(context, "8 912 555-01-02"));
        assertEquals("79125550102", MainUtil.onNumberConverter(context, "+7 912 555-01-02"));
    }

    /** A reply is cached under its cleaned number, with the firm's title when no person is named. */
    @Test
    public void savedReplyIsFoundByAnyForm() throws Exception {
        // The reply names no person, only search_firm.title, and its number is formatted. The
        // lookup by bare digits still finds it.
        MainUtil.onSaveNumberInfo(new JSONObject("{\"number\":\"+7 912 555-01-90\",\"rate\":3,"
                + "\"search_firm\":{\"title\":\"Taxi\"},\"location\":{\"operator\":\"MTS\",\"region\":\"Moscow\"}}"));
        ItemNumber item = new DatabaseHandler(RuntimeEnvironment.getApplication()).getNumber("79125550190");
        assertEquals("Taxi", item.getSignature());
        assertEquals("MTS", item.getOperator());
        assertEquals("Moscow", item.getRegion());
        assertEquals(3, item.getRate());
        // The update stamp is taken from getUnixTime at save time, so it lies less than 5 behind
        // the current value.
        assertTrue(MainUtil.getUnixTime() - item.getUpdate() < 5);

        // A reply carrying only an error writes nothing, so the table still holds the one row.
        MainUtil.onSaveNumberInfo(new JSONObject("{\"error\":{\"message\":\"no\"}}"));
        assertEquals(1, countNumbers());
    }

    /**
     * Counts every row of the number cache table with a raw query.
     */
    private static int countNumbers() {
        return new DatabaseHandler(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT * FROM " + DatabaseHandler.TABLE_CACHE_NUMBER, null).getCount();
    }

    /** Notes and spam marks are kept under the cleaned number, so every form finds them. */
    @Test
    public void notesAndSpamByCleanedNumber() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        // The note is written with brackets and dashes and read back by digits. Spam goes the
        // other way: it is written by digits and checked with a spaced form.
        db.setNotes("+7 (912) 555-01-91", "Dentist");
        assertEquals("Dentist", db.getNotes("79125550191"));
        db.addSpam("79125550191", null);
        assertTrue(db.isSpam("+7 912 555 01 91"));
    }

    /** Dual SIM: "ask every time" opens the SIM dialog, a chosen SIM is put on the call intent. */
    @Test
    public void callHonoursSimSettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MainUtil.onCall(activity, "79125550192");
        // With default settings and no permissions granted, the call opens the dialer
        // (ACTION_DIAL) instead of calling.
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());

        // With dual SIM on and the default SIM setting untouched, onCall shows the dialog tagged
        // dialog_defsim. The dialog can be found only after the looper idles.
        SettingsUtils.isDual(activity, true);
        MainUtil.onCall(activity, "79125550192");
        shadowOf(activity.getMainLooper()).idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("dialog_defsim"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainUtil.BASE_PERMISSIONS);
        // With permissions granted and default SIM setting 3, the call goes straight out as
        // ACTION_CALL with the slot extra set to 1, so setting 3 maps to slot 1.
        SettingsUtils.setDefsim(activity, 3);
        MainUtil.onCall(activity, "79125550192");
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(1, call.getIntExtra("com.android.phone.extra.slot", -1));
    }
}
