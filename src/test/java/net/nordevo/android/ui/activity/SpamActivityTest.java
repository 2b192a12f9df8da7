/*
 * Checks SpamActivity's list of numbers marked as spam: the empty placeholder, a row appearing
 * once a number is stored and a RELOAD_SPAM broadcast is sent, removal through the RemoveSpam
 * dialog, and the activity's RELOAD_SPAM receiver count over its life. The main looper is idled
 * after each broadcast or click so the posted work has run before the next assertion.
 */
package net.nordevo.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import net.nordevo.android.AppTest;
import net.nordevo.android.R;
import net.nordevo.android.handler.DatabaseHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SpamActivityTest extends AppTest {

    /** Empty placeholder, a marked number listed, removed through the dialog; one reload receiver while open. */
    @Test
    public void listAndRemove() throws Exception {
        // Counts the RELOAD_SPAM receivers before the activity exists, so later counts are
        // compared with whatever other code has already registered.
        int before = receivers("RELOAD_SPAM");
        ActivityController<SpamActivity> controller = Robolectric.buildActivity(SpamActivity.class).setup();
        SpamActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.box_none).getVisibility());

        // The number is stored with a plus, spaces and a dash, yet the row is expected to show
        // only its digits, 79125550170.
        new DatabaseHandler(activity).addSpam("+7 912 555-01-70", "Caller");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("RELOAD_SPAM"));
        shadowOf(activity.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("79125550170", ((TextView) list.getChildAt(0).findViewById(R.id.textEmail)).getText().toString());
        assertEquals("Caller", ((TextView) list.getChildAt(0).findViewById(R.id.textSignature)).getText().toString());

        // Remove on the row opens the RemoveSpam dialog; after idling, the dialog's own remove
        // button is clicked, which must bring the placeholder back.
        list.getChildAt(0).findViewById(R.id.btnRemove).performClick();
        shadowOf(activity.getMainLooper()).idle();
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag("RemoveSpam")).getDialog().findViewById(R.id.btnRemove).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.box_none).getVisibility());

        // A pause and resume must not add a second receiver: the count rises by exactly one while
        // open and returns to the starting value after destroy.
        controller.pause().resume();
        assertEquals(before + 1, receivers("RELOAD_SPAM"));
        controller.pause().stop().destroy();
        assertEquals(before, receivers("RELOAD_SPAM"));
    }
}
