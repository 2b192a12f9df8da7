/*
 * Checks TagsActivity end to end against the test server. The tag checklist for a number is
 * loaded, a tag is ticked and sent, and the server's message is shown. NumberActivity is then
 * started for the same number, and the server's Search reply counts the tag. open builds the
 * activity with the number in the "number" extra and waits for two rows, so the server is expected
 * to offer two tags.
 */
package net.nordevo.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import net.nordevo.android.AppTest;
import net.nordevo.android.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class TagsActivityTest extends AppTest {

    private static TagsActivity open(String number) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagsActivity.class).putExtra("number", number);
        TagsActivity activity = Robolectric.buildActivity(TagsActivity.class, intent).setup().get();
        // Both checks are needed: there are no rows until the adapter is set, and the count of two
        // shows that loading has finished.
        waitUntil(() -> {
            RecyclerView list = activity.findViewById(R.id.recyclerView);
            return list.getAdapter() != null && list.getChildCount() == 2;
        });
        return activity;
    }

    private static CheckBox box(TagsActivity activity, int row) {
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(row).findViewById(R.id.checkBox);
    }

    /** get -> checklist -> set -> server message -> back to the number, whose tags now count it. */
    @Test
    public void chooseAndSaveTags() throws Exception {
        logIn("tagger@example.com");
        TagsActivity activity = open("+79125550160");
        assertFalse(box(activity, 0).isChecked());
        ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        // The click on row 0 just before this toggles its box; send then posts the choice to the
        // server.
        activity.findViewById(R.id.btnSend).performClick();

        waitUntil(() -> ShadowToast.showedToast("Your tags are saved"));
        assertEquals("+79125550160", waitForStart(NumberActivity.class).getStringExtra("number"));
        // A Search of type 560 for the same number must now report Delivery first, with value 1
        // from this single choice.
        JSONObject search = ask("Search", new JSONObject().put("type", 560).put("number", "+79125550160"));
        assertEquals("Delivery", search.getJSONArray("tags").getJSONObject(0).getString("name"));
        assertEquals(1, search.getJSONArray("tags").getJSONObject(0).getInt("value"));

        // A fresh activity loads the choices from the server again, so the first box comes back
        // ticked.
        assertTrue(box(open("+79125550160"), 0).isChecked());
    }
}
