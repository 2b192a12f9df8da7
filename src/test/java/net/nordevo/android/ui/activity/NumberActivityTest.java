/*
 * Drives NumberActivity for one number against the stub server. It covers the search that fills
 * and caches the screen, the tag box and its AutoViewGroup row layout, and the lifetime of the
 * RELOAD_INFO receiver. It also covers the note, spam, report, call and SMS buttons. Server-side
 * state is prepared through logIn and ask before the screen opens, and socket results are awaited
 * with waitUntil. NUMBER begins 7912, so the server's seeded operator gives MTS and Moscow for it.
 */
package net.nordevo.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.dorvelin.autolabel.library.AutoLabelUI;
import com.dorvelin.autolabel.library.AutoViewGroup;

import net.nordevo.android.AppTest;
import net.nordevo.android.R;
import net.nordevo.android.handler.DatabaseHandler;
import net.nordevo.android.util.MainUtil;
import net.nordevo.android.util.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NumberActivityTest extends AppTest {

    static final String NUMBER = "+79125550150";

    static NumberActivity open(String number) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NumberActivity.class).putExtra("number", number);
        // setup carries the screen through create, start and resume, so the screen's own lookup
        // starts without any click.
        return Robolectric.buildActivity(NumberActivity.class, intent).setup().get();
    }

    private static String text(NumberActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** "Search" fills the screen from the server's reply, caches it and shows the number's tags. */
    @Test
    public void searchFillsScreenAndTags() throws Exception {
        logIn("viewer@example.com");
        // Names the number on the server and reports it as spam once, so the reply carries the
        // signature and a spam count of 1.
        ask("Other", new JSONObject().put("go", "ReName").put("number", NUMBER).put("signature", "Pizza Place").put("type", 1));
        ask("Other", new JSONObject().put("go", "spam").put("number", NUMBER));

        NumberActivity activity = open(NUMBER);
        waitUntil(() -> "Pizza Place".equals(text(activity, R.id.textSignature)));
        // Once the name is shown, no progress dialog may still be open.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        assertEquals(NUMBER + " - MTS", text(activity, R.id.textLine1));
        assertEquals("Moscow", text(activity, R.id.textLine2));
        assertEquals("Pizza Place", new DatabaseHandler(activity).getNumber(NUMBER).getSignature());

        AutoLabelUI tags = activity.findViewById(R.id.boxTags);
        // Two tags: first the spam count from the report above, then the entry that opens
        // TagsActivity for the number.
        waitUntil(() -> tags.getChildCount() == 2);
        assertEquals("Spam | 1", ((TextView) tags.getChildAt(0)).getText().toString());
        tags.getChildAt(1).performClick();
        assertEquals(NUMBER, waitForStart(TagsActivity.class).getStringExtra("number"));
    }

    /**
     * Tag rows: an exact width keeps the padding, rows wrap inside it, and a child without params
     * fills its own row, from a group inflated with attributes.
     */
    @Test
    public void tagRowsKeepInsideThePadding() {
        Context context = RuntimeEnvironment.getApplication();
        // Built with an attribute set so the constructor that reads layout attributes is the one
        // exercised.
        AutoViewGroup box = new AutoViewGroup(context, Robolectric.buildAttributeSet().build());
        box.setPadding(20, 0, 20, 0);
        View whole = new View(context);
        View first = new View(context);
        View second = new View(context);
        box.addView(whole);
        box.addView(first, new AutoViewGroup.LayoutParams(110, 50));
        box.addView(second, new AutoViewGroup.LayoutParams(110, 50));
        // Worked layout: 240 exact minus 20 padding on each side leaves 200, and whole has no
        // params, so it fills a row 200 wide. first and second are 110 each, and 110 + 110 = 220
        // exceeds 200. So second wraps to a new row at left 20, top 50, giving a height of 50 + 50
        // = 100.
        box.measure(MeasureSpec.makeMeasureSpec(240, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        box.layout(0, 0, box.getMeasuredWidth(), box.getMeasuredHeight());
        assertEquals(240, box.getMeasuredWidth());
        assertEquals(100, box.getMeasuredHeight());
        assertEquals(200, whole.getWidth());
        assertEquals(20, second.getLeft());
        assertEquals(50, second.getTop());
    }

    /** The reload receiver is registered once however often the screen resumes, and goes with it. */
    @Test
    public void reloadReceiverLivesWithTheScreen() throws Exception {
        // Taken as a baseline so only this screen's registration is counted.
        int before = receivers("RELOAD_INFO");
        ActivityController<NumberActivity> screen = Robolectric.buildActivity(NumberActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NumberActivity.class).putExtra("number", NUMBER)).setup();
        // A second resume must not add a second registration.
        screen.pause().resume();
        assertEquals(before + 1, receivers("RELOAD_INFO"));
        screen.pause().stop().destroy();
        assertEquals(before, receivers("RELOAD_INFO"));
    }

    /** Notes are for premium users only; spam toggles locally; a spam report reaches the server. */
    @Test
    public void noteSpamAndReport() throws Exception {
        logIn("buttons@example.com");
        NumberActivity activity = open(NUMBER);
        // A feedback dialog fragment is already shown when the screen opens.
        assertNotNull(activity.getFragmentManager().findFragmentByTag("dialog_feeback"));

        activity.findViewById(R.id.btnNote).performClick();
        // Without premium, the note button only shows this toast.
        assertEquals(activity.getString(R.string.string320), ShadowToast.getTextOfLatestToast());
        // Marks the user paid on the server. Opening PaymentActivity makes the app pick up that
        // state asynchronously, hence the wait for onPremium.
        server.setPaid("buttons@example.com", -1);
        Robolectric.buildActivity(PaymentActivity.class).setup();
        waitUntil(() -> PreferenceUtils.onPremium(activity));
        activity.findViewById(R.id.btnNote).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("dialog_note"));

        activity.findViewById(R.id.btnSpam).performClick();
        // The spam button toggles a local flag only: a first click marks the number as spam, and a
        // second click clears it.
        assertTrue(new DatabaseHandler(activity).isSpam(NUMBER));
        assertEquals(activity.getString(R.string.string322), text(activity, R.id.textSpam));
        activity.findViewById(R.id.btnSpam).performClick();
        assertFalse(new DatabaseHandler(activity).isSpam(NUMBER));

        activity.findViewById(R.id.btnSpamsend).performClick();
        // The report goes to the server, and its reply is shown as this toast.
        waitUntil(() -> ShadowToast.showedToast("Thank you, the spam report is sent"));
    }

    /** Call, its long press for the SIM choice, and SMS. */
    @Test
    public void callAndSms() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainUtil.BASE_PERMISSIONS);
        NumberActivity activity = open(NUMBER);
        // A long press asks for the SIM choice instead of calling.
        activity.findViewById(R.id.btnCall).performLongClick();
        shadowOf(activity.getMainLooper()).idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("dialog_defsim"));
        activity.findViewById(R.id.btnSms).performClick();
        assertEquals("smsto:" + NUMBER, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // A plain click dials straight away with ACTION_CALL on the tel: URI.
        activity.findViewById(R.id.btnCall).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + NUMBER, call.getDataString());
    }
}
