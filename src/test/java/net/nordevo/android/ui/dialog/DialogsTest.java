/*
 * Shows each dialog fragment from the dialog package over a plain Activity or a NumberActivity
 * under Robolectric and checks what its buttons do. Local changes are read back from
 * DatabaseHandler, and server changes through ask. show attaches a fragment, idles the main looper
 * so the dialog is created, and returns its window's root view for findViewById; window does the
 * same for a fragment found by tag after the system has rebuilt it. Numbers go in formatted or
 * plain and are checked in digits-only form, so "+7 912 555-01-83" is read back as 79125550183.
 */
package net.nordevo.android.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import net.nordevo.android.AppTest;
import net.nordevo.android.R;
import net.nordevo.android.handler.DatabaseHandler;
import net.nordevo.android.ui.activity.NumberActivity;
import net.nordevo.android.ui.activity.PaymentActivity;
import net.nordevo.android.util.MainUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class DialogsTest extends AppTest {

    /**
     * Idling is needed because the fragment transaction behind show commits later, and getDialog()
     * returns null until it has run.
     */
    private static View show(Activity activity, DialogFragment dialog) {
        dialog.show(activity.getFragmentManager(), "dialog");
        shadowOf(activity.getMainLooper()).idle();
        return dialog.getDialog().getWindow().getDecorView();
    }

    /**
     * A bare Activity is enough as host for dialogs that need no particular parent screen.
     */
    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Sends a SearchNumber request of type 563 for the number; its reply holds the saved names and
     * rate the tests read back.
     */
    private static JSONObject searchNumber(String number) throws Exception {
        return ask("SearchNumber", new JSONObject().put("type", 563).put("number", number));
    }

    /** ReName sends a name of 3+ characters with its type; a shorter one only toasts. */
    @Test
    public void rename() throws Exception {
        logIn("renamer@example.com");
        Activity activity = activity();
        // "Iv" is only two characters, so the send is refused with the string304 toast.
        View short_ = show(activity, new DialogRename(activity, "+79125550180"));
        ((EditText) short_.findViewById(R.id.editName)).setText("Iv");
        short_.findViewById(R.id.btnSend).performClick();
        assertEquals(activity.getString(R.string.string304), ShadowToast.getTextOfLatestToast());

        View view = show(activity, new DialogRename(activity, "+79125550180"));
        ((EditText) view.findViewById(R.id.editName)).setText("Ivan Co");
        ((RadioButton) view.findViewById(R.id.radioButton2)).setChecked(true);
        // With radioButton2 checked, the name is read back under search_firm and search_people is
        // null.
        view.findViewById(R.id.btnSend).performClick();
        waitUntil(() -> ShadowToast.showedToast("The name is saved"));
        JSONObject reply = searchNumber("79125550180");
        assertEquals("Ivan Co", reply.getJSONObject("search_firm").getString("title"));
        assertTrue(reply.isNull("search_people"));
    }

    /** The second bar sends the user's rating; the server's average comes back. */
    @Test
    public void rate() throws Exception {
        logIn("rate@example.com");
        // The rating dialog is shown only after the Search call has put the number into the local
        // database.
        ask("Search", new JSONObject().put("type", 560).put("number", "+79125550181"));
        Activity activity = activity();
        waitUntil(() -> new DatabaseHandler(activity).getNumber("+79125550181") != null);
        View view = show(activity, new DialogRate(activity, "+79125550181"));
        ((RatingBar) view.findViewById(R.id.ratingBar2)).setRating(5);
        // Setting the second bar to 5 is enough to send, with no button pressed; with this one
        // rating of 5 the server's average is 5.
        waitUntil(() -> ShadowToast.showedToast("Your rating is saved"));
        assertEquals(5, searchNumber("79125550181").getInt("rate"));
    }

    /**
     * Other names: 510 for a free account with the buy button, the numbered list for a paid one,
     * the server's message for any other error.
     */
    @Test
    public void otherInfo() throws Exception {
        logIn("free@example.com");
        // An Other request with go=ReName saves Olga as a name for the number, type 0, so the
        // number has one other name to show.
        ask("Other", new JSONObject().put("go", "ReName").put("number", "79125550182").put("signature", "Olga").put("type", 0));
        Activity activity = activity();
        View view = show(activity, new DialogOtherInfo(activity, "79125550182"));
        TextView text = view.findViewById(R.id.textMain);
        // A free account gets the paid-version text and a visible buy button, and the button
        // starts PaymentActivity.
        waitUntil(() -> view.findViewById(R.id.btnBuys).getVisibility() == View.VISIBLE);
        assertEquals("Other names are shown in the paid version", text.getText().toString());
        view.findViewById(R.id.btnBuys).performClick();
        waitForStart(PaymentActivity.class);

        // After the address is marked paid and logged in, a new dialog on the same host lists the
        // name as "1) Olga" with a trailing newline and hides the buy button.
        server.setPaid("rich@example.com", -1);
        logIn("rich@example.com");
        View paid = show(activity, new DialogOtherInfo(activity, "79125550182"));
        waitUntil(() -> "1) Olga\n".equals(((TextView) paid.findViewById(R.id.textMain)).getText().toString()));
        assertEquals(View.GONE, paid.findViewById(R.id.btnBuys).getVisibility());

        // The server refuses 112 as not a phone number; its message is shown and the buy button
        // stays hidden.
        View wrong = show(activity, new DialogOtherInfo(activity, "112"));
        waitUntil(() -> "This is not a phone number".equals(((TextView) wrong.findViewById(R.id.textMain)).getText().toString()));
        assertEquals(View.GONE, wrong.findViewById(R.id.btnBuys).getVisibility());
    }

    /** A saved note shows on the open number screen; removing it hides it. */
    @Test
    public void notes() {
        // The note dialog is shown over a real NumberActivity, so the screen's own note field can
        // be checked after saving and after removing.
        NumberActivity screen = Robolectric.buildActivity(NumberActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NumberActivity.class).putExtra("number", "+7 912 555-01-83")).setup().get();
        View view = show(screen, new DialogNote(screen, "+7 912 555-01-83"));
        ((EditText) view.findViewById(R.id.editNote)).setText("Call back at 5");
        // Saving stores the note under the digits-only number, and the open screen shows it at
        // once.
        view.findViewById(R.id.btnSave).performClick();
        shadowOf(screen.getMainLooper()).idle();
        assertEquals("Call back at 5", new DatabaseHandler(screen).getNotes("79125550183"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textNote).getVisibility());
        assertEquals("Call back at 5", ((TextView) screen.findViewById(R.id.textNote)).getText().toString());

        // A second dialog is filled from the stored note; removing it makes getNotes return null
        // and hides the screen's note field.
        View again = show(screen, new DialogNote(screen, "+7 912 555-01-83"));
        assertEquals("Call back at 5", ((EditText) again.findViewById(R.id.editNote)).getText().toString());
        again.findViewById(R.id.btnRemove).performClick();
        shadowOf(screen.getMainLooper()).idle();
        assertNull(new DatabaseHandler(screen).getNotes("79125550183"));
        assertEquals(View.GONE, screen.findViewById(R.id.textNote).getVisibility());
    }

    /**
     * Finds a dialog by its fragment tag, so it also reaches one the system has rebuilt after
     * recreation.
     */
    private static View window(Activity activity, String tag) {
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    /** Each dialog the system recreates, after a rotation say, still has what it was given and works. */
    @Test
    public void dialogsSurviveRecreation() throws Exception {
        String number = "79125550185";
        // The contact Lena is added first, so the remove-contact dialog has something to delete
        // and the empty contacts list at the end proves the removal.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainUtil.BASE_PERMISSIONS);
        MainUtil.onContactAdd(RuntimeEnvironment.getApplication(), number, "Lena", false);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        new DialogRate(activity, number).show(activity.getFragmentManager(), "rate");
        new DialogRename(activity, number).show(activity.getFragmentManager(), "rename");
        new DialogDefSim(activity, number).show(activity.getFragmentManager(), "sim");
        new DialogFeedback(activity).show(activity.getFragmentManager(), "feedback");
        new DialogRemoveContact(activity, number).show(activity.getFragmentManager(), "contact");
        // DialogUpdate is given its text under the "massage" key.
        new DialogUpdate(activity, new JSONObject().put("massage", "Version 2 is out")).show(activity.getFragmentManager(), "update");
        shadowOf(activity.getMainLooper()).idle();

        // recreate() destroys and rebuilds the activity, and the framework re-creates each
        // fragment itself, so the checks below show every dialog kept its number or message across
        // that.
        Activity recreated = controller.recreate().get();
        shadowOf(recreated.getMainLooper()).idle();
        assertEquals(number, ((TextView) window(recreated, "rate").findViewById(R.id.textDesc)).getText().toString());
        assertEquals("Version 2 is out", ((TextView) window(recreated, "update").findViewById(R.id.textMain)).getText().toString());
        // The rebuilt rename dialog has an empty name, so send gives the short-name toast.
        window(recreated, "rename").findViewById(R.id.btnSend).performClick();
        assertEquals(recreated.getString(R.string.string304), ShadowToast.getTextOfLatestToast());
        // The sim button must start a call to tel: plus the number, the feedback button the market
        // page of net.nordevo.android, and the contact button must empty the contacts list.
        window(recreated, "sim").findViewById(R.id.btnSim1).performClick();
        assertEquals("tel:" + number, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        window(recreated, "feedback").findViewById(R.id.btnUrl).performClick();
        assertEquals("market://details?id=net.nordevo.android", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        window(recreated, "contact").findViewById(R.id.btnRemove).performClick();
        assertTrue(new DatabaseHandler(recreated).getContacts().isEmpty());
    }

    /** The actions sheet of a call row: copy, spam toggle, note for free users, call. */
    @Test
    public void numberActionsSheet() {
        // The base permissions are granted so the call button can start ACTION_CALL.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainUtil.BASE_PERMISSIONS);
        Activity activity = activity();
        View view = show(activity, new DialogNumberUtils(activity, "+79125550184"));
        view.findViewById(R.id.btnCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("+79125550184", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // For a free user the note button only shows the string307 toast.
        view.findViewById(R.id.btnNote).performClick();
        assertEquals(activity.getString(R.string.string307), ShadowToast.getTextOfLatestToast());

        view.findViewById(R.id.btnCall).performClick();
        assertEquals(Intent.ACTION_CALL, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        // The spam label reads string309 for an unmarked number and string308 once it is marked;
        // each new sheet reads the state again, so the second sheet's button clears the mark.
        assertEquals(activity.getString(R.string.string309), ((TextView) view.findViewById(R.id.textSpam)).getText().toString());
        view.findViewById(R.id.btnSpam).performClick();
        assertTrue(new DatabaseHandler(activity).isSpam("79125550184"));
        View again = show(activity, new DialogNumberUtils(activity, "+79125550184"));
        assertEquals(activity.getString(R.string.string308), ((TextView) again.findViewById(R.id.textSpam)).getText().toString());
        again.findViewById(R.id.btnSpam).performClick();
        assertFalse(new DatabaseHandler(activity).isSpam("79125550184"));

        View sheet = show(activity, new DialogNumberUtils(activity, "+79125550184"));
        // The rate button opens the rate dialog under the dialog_rate tag, showing the number as
        // it was given.
        sheet.findViewById(R.id.btnRate).performClick();
        shadowOf(activity.getMainLooper()).idle();
        DialogFragment rate = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog_rate");
        assertEquals("+79125550184", ((TextView) rate.getDialog().findViewById(R.id.textSignature)).getText().toString());
    }
}
