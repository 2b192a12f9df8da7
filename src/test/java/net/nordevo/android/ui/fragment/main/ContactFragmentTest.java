/*
 * Robolectric tests of the contacts tab and DialogSaveContact. The first saves three contacts
 * through the dialog's in-app button and checks that tab 2 lists them by name under letter
 * headers. It then removes one through the RemoveContact dialog, and checks that leaving the tab
 * drops one RELOAD_CONTACTS receiver and that returning adds it back. The second test checks that
 * the dialog's phone-book button starts the system insert screen with the name and number. Each
 * dialog is found by its fragment tag only after idling the main looper, because the fragment is
 * attached only once its queued transaction runs.
 */
package net.nordevo.android.ui.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.nordevo.android.AppTest;
import net.nordevo.android.R;
import net.nordevo.android.ui.activity.MainActivity;
import net.nordevo.android.ui.dialog.DialogSaveContact;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ContactFragmentTest extends AppTest {

    /**
     * Shows the dialog under the tag "save", idles so its fragment is attached and its Dialog
     * built, then presses btnNordeVo. It idles again so that work the click posted runs before the
     * next save reuses the same tag.
     */
    private static void save(MainActivity activity, String number, String name) {
        new DialogSaveContact(activity, number, name).show(activity.getFragmentManager(), "save");
        shadowOf(activity.getMainLooper()).idle();
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag("save")).getDialog().findViewById(R.id.btnNordeVo).performClick();
        shadowOf(activity.getMainLooper()).idle();
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    /** App contacts are listed sorted under letters; removing one reloads the list; the tab's receiver goes with it. */
    @Test
    public void saveListAndRemove() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((LinearLayout) activity.findViewById(R.id.tabs)).getChildAt(2).performClick();
        // The tab starts with no contacts, so the empty-state box must show. The box is null until
        // the tab's view exists.
        waitUntil(() -> activity.findViewById(R.id.box_none) != null && activity.findViewById(R.id.box_none).getVisibility() == View.VISIBLE);

        // Saved in the order Boris, Anna, Alex, while the list must read A, Alex, Anna, B, Boris:
        // five items.
        save(activity, "79125550102", "Boris");
        save(activity, "79125550103", "Anna");
        save(activity, "79125550104", "Alex");
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        assertEquals("A", text(list, 0, R.id.textHeader));
        assertEquals("Alex", text(list, 1, R.id.textSignature));
        assertEquals("Anna", text(list, 2, R.id.textSignature));
        assertEquals("B", text(list, 3, R.id.textHeader));

        // Child 4 is Boris, the only B name. Removing him also drops the B header, which leaves 3
        // items.
        list.getChildAt(4).findViewById(R.id.btnRemove).performClick();
        shadowOf(activity.getMainLooper()).idle();
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag("RemoveContact")).getDialog().findViewById(R.id.btnRemove).performClick();
        waitUntil(() -> ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 3);

        // Counts the registered RELOAD_CONTACTS receivers while the tab is shown. Tab 0 must lower
        // the count by exactly one and tab 2 must restore it, so the receiver neither leaks nor
        // doubles.
        int shown = receivers("RELOAD_CONTACTS");
        ((LinearLayout) activity.findViewById(R.id.tabs)).getChildAt(0).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(shown - 1, receivers("RELOAD_CONTACTS"));
        ((LinearLayout) activity.findViewById(R.id.tabs)).getChildAt(2).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(shown, receivers("RELOAD_CONTACTS"));
    }

    /** "To phone book" hands the name and number to the system's insert screen. */
    @Test
    public void saveToPhoneBook() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        new DialogSaveContact(activity, "79125550102", "Boris").show(activity.getFragmentManager(), "save");
        shadowOf(activity.getMainLooper()).idle();
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag("save")).getDialog().findViewById(R.id.btnMobile).performClick();
        // Started intents are read off in order, skipping any that came before the insert screen.
        Intent insert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!Intent.ACTION_INSERT.equals(insert.getAction()))
            insert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Boris", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("79125550102", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }
}
