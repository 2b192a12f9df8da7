/*
 * Robolectric tests of the call-history tab and the data behind it. The first drives MainActivity
 * end to end. A call placed in the device call log shows on tab 1 under a date header, with the
 * note saved for its number. A reload leaves exactly one copy in DatabaseHandler, and a long press
 * plus the RemoveCall dialog empties both the list and the table. The second test fills
 * DatabaseHandler directly to check its 400-call limit, and the third checks where the Calls
 * adapter puts its section headers. All three share the Robolectric application's content resolver
 * and database, and wait through the inherited waitUntil.
 */
package net.nordevo.android.ui.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.ContentValues;
import android.provider.CallLog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.nordevo.android.AppTest;
import net.nordevo.android.FakeCallLog;
import net.nordevo.android.R;
import net.nordevo.android.handler.DatabaseHandler;
import net.nordevo.android.ui.activity.MainActivity;
import net.nordevo.android.ui.adapter.Calls;
import net.nordevo.android.util.DateUtil;
import net.nordevo.android.util.item.ItemCall;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CallFragmentTest extends AppTest {

    /**
     * Inserts one row into the system call log through the application's content resolver, always
     * with a duration of 30. The test installs FakeCallLog before calling this, and the call tab
     * later shows the row.
     */
    private static void addDeviceCall(String number, long date, int type) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.DURATION, 30L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    /**
     * Returns null until the call tab has built its view, so the first wait after the tab switch
     * checks for null before counting children.
     */
    private static RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    /**
     * getChildAt counts laid-out rows, not adapter positions, so position matches the adapter only
     * while the list sits at its top, as it does with two rows.
     */
    private static String rowText(MainActivity activity, int position, int id) {
        return ((TextView) list(activity).getChildAt(position).findViewById(id)).getText().toString();
    }

    /** A device call is imported once, listed under its day with its note; a long press removes it. */
    @Test
    public void deviceCallListedUnderItsDayAndRemoved() {
        FakeCallLog.install();
        // A minute back keeps the call in the past. The header check builds its expected text from
        // this same timestamp, so it passes whatever day this falls on.
        long date = System.currentTimeMillis() - 60000;
        addDeviceCall("+79125550177", date, CallLog.Calls.OUTGOING_TYPE);
        // The log holds the number as bare digits, but the note is saved under a spaced, dashed
        // form. The later Plumber check shows that both forms reach the same record.
        new DatabaseHandler(RuntimeEnvironment.getApplication()).setNotes("+7 912 555-01-77", "Plumber");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((LinearLayout) activity.findViewById(R.id.tabs)).getChildAt(1).performClick();
        // Two children are expected: the date header at position 0 and the single call at position
        // 1.
        waitUntil(() -> list(activity) != null && list(activity).getChildCount() == 2);
        assertEquals(DateUtil.getDateTime(new Date(date)), rowText(activity, 0, R.id.textHeader));
        // The signature shows the digits without the plus the log entry had.
        assertEquals("79125550177", rowText(activity, 1, R.id.textSignature));
        assertEquals("Plumber", rowText(activity, 1, R.id.textNote));

        // Reloading reads the device log again. The item count stays 2 and the table keeps one
        // call, so a call that was already imported is not added twice.
        activity.findViewById(R.id.btnReload).performClick();
        waitUntil(() -> list(activity).getAdapter().getItemCount() == 2);
        assertEquals(1, new DatabaseHandler(activity).getCalls(0).size());

        // btnMain takes the long press. Idling the main looper lets the dialog's fragment
        // transaction commit; without it, findFragmentByTag would return null.
        list(activity).getChildAt(1).findViewById(R.id.btnMain).performLongClick();
        shadowOf(activity.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) activity.getFragmentManager().findFragmentByTag("RemoveCall");
        confirm.getDialog().findViewById(R.id.btnRemove).performClick();
        // Once the only call is gone, the empty-state box shows and the table is empty too.
        waitUntil(() -> activity.findViewById(R.id.box_none).getVisibility() == View.VISIBLE);
        assertEquals(0, new DatabaseHandler(activity).getCalls(0).size());
    }

    /** Past 400 stored calls, the list keeps the latest 400, oldest first. */
    @Test
    public void latestCallsKept() {
        // 401 calls dated 1000 to 401000 ms, one past the limit. getCalls(0) returns 400, so the
        // oldest (1000) is dropped, the first left is 2000 and the last is 401000, in ascending
        // order.
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 401; i++)
            db.addCall(new ItemCall(0, CallLog.Calls.INCOMING_TYPE, "79125550178", null, "ru", i * 1000L, 30, null));
        List<ItemCall> calls = db.getCalls(0);
        assertEquals(400, calls.size());
        assertEquals(2000L, calls.get(0).date);
        assertEquals(401000L, calls.get(399).date);
    }

    /** A subheader stands before the first call and wherever the day changes. */
    @Test
    public void daySections() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Calls calls = new Calls(activity, new ArrayList<>(Arrays.asList(
                new ItemCall(1, 1, "1", "a", "ru", 1000, 1, "26001"),
                new ItemCall(2, 1, "2", "b", "ru", 2000, 1, "26001"),
                new ItemCall(3, 2, "3", "c", "ru", 3000, 1, "26002"))));
        // 3 calls plus 2 headers. The headers sit at positions 0 and 3, so calls 1 and 2 share a
        // section at positions 1 and 2, and call 3 sits at 4 under its own header.
        assertEquals(5, calls.getItemCount());
        int[] headers = {0, 3};
        for (int position = 0; position < 5; position++) {
            boolean header = position == headers[0] || position == headers[1];
            // Position 1 is always a call row, so any position whose view type differs from it
            // counts as a header. This holds only while the adapter has just two view types.
            assertEquals(header, calls.getItemViewType(position) != calls.getItemViewType(1));
        }
        // setList returns the adapter, so the refresh is chained. An empty list yields no header
        // either, so the count is 0.
        calls.setList(new ArrayList<>()).notifyDataChanged();
        assertEquals(0, calls.getItemCount());
    }
}
