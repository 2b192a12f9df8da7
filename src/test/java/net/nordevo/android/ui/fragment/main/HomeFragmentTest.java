/*
 * Robolectric tests of the home tab's number search. search logs in, types a local number with the
 * country picker set to RU and presses search without waiting, so each test waits on its own
 * outcome. The outcomes checked are the result card filled from the server, a toast for a number
 * that is refused before sending, and the server's error message. In the first test one account
 * stores a name and a rating through ask, and a second account then finds them. The invalid-number
 * test also checks that the RELOAD_HOME receiver leaves with the home tab and returns only once.
 */
package net.nordevo.android.ui.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;

import net.nordevo.android.AppTest;
import net.nordevo.android.R;
import net.nordevo.android.ui.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeFragmentTest extends AppTest {

    /**
     * The RU code turns the typed local number into 79125550102, the digits the card later shows.
     */
    private MainActivity search(String email, String number) throws Exception {
        logIn(email);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((CountryCodePicker) activity.findViewById(R.id.ccp_loadFullNumber)).setCountryForNameCode("RU");
        ((EditText) activity.findViewById(R.id.editTextNumber)).setText(number);
        activity.findViewById(R.id.btnSearch).performClick();
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A valid number goes to the server as SearchNumber; its name and rating fill the card. */
    @Test
    public void searchShowsServerNameAndRating() throws Exception {
        logIn("rater@example.com");
        // The name is saved under a spaced form with a plus, and the rating under bare digits. The
        // search finds both, so the two forms are matched as one number.
        ask("Other", new JSONObject().put("go", "ReName").put("number", "+7 912 555-01-02").put("signature", "Anna Petrova").put("type", 0));
        ask("Other", new JSONObject().put("go", "sendRate").put("number", "79125550102").put("rate_value", 4));

        MainActivity activity = search("searcher@example.com", "912 555 01 02");
        waitUntil(() -> activity.findViewById(R.id.boxResult).getVisibility() == View.VISIBLE);
        assertEquals("Anna Petrova", text(activity, R.id.textSignature));
        assertEquals("79125550102", text(activity, R.id.textEmail));
        // Operator and region, joined with " - ".
        assertEquals("MTS - Moscow", text(activity, R.id.textDesc));
        assertEquals(4f, ((RatingBar) activity.findViewById(R.id.ratingBar1)).getRating(), 0f);
        // A person's name is set, so the firm signature line stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.textSignatureFirm).getVisibility());
    }

    @Test
    public void invalidNumberIsNotSent() throws Exception {
        MainActivity activity = search("invalid@example.com", "12");
        // "12" is refused before any request: the toast shows string303, no dialog opens and the
        // card stays hidden.
        assertEquals(activity.getString(R.string.string303), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, activity.findViewById(R.id.boxResult).getVisibility());

        // The tab's receiver goes with its view and comes back with it, once.
        int shown = receivers("RELOAD_HOME");
        ((LinearLayout) activity.findViewById(R.id.tabs)).getChildAt(3).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(shown - 1, receivers("RELOAD_HOME"));
        ((LinearLayout) activity.findViewById(R.id.tabs)).getChildAt(0).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(shown, receivers("RELOAD_HOME"));
    }

    @Test
    public void errorReplyShowsItsMessage() throws Exception {
        MainActivity activity = search("unknown@example.com", "916 000 11 22");
        // The toast text is the server's own message for a number it has no data on.
        waitUntil(() -> ShadowToast.showedToast("Nothing is known about this number yet"));
        assertEquals(View.GONE, activity.findViewById(R.id.boxResult).getVisibility());
    }
}
