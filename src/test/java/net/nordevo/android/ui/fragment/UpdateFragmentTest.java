/*
 * Checks the update notice that StartActivity shows when the test server reports a newer version
 * than the app's. loggedInStart stores a login along with the policies, permission and overlay
 * state, so a new StartActivity goes straight to the server. The notice appears as the
 * dialog_update fragment. Each test sets the latest version to 2 and resets it to 0 with no URL in
 * finally, so other tests never see a newer version.
 */
package net.nordevo.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import net.nordevo.android.AppTest;
import net.nordevo.android.R;
import net.nordevo.android.ui.activity.MainActivity;
import net.nordevo.android.ui.activity.StartActivity;
import net.nordevo.android.util.MainUtil;
import net.nordevo.android.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;

public class UpdateFragmentTest extends AppTest {

    /**
     * All this state is set before building, since setup() runs the start flow at once.
     */
    private StartActivity loggedInStart() throws Exception {
        logIn("notice@example.com");
        PreferenceUtils.setPolicies(RuntimeEnvironment.getApplication(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainUtil.BASE_PERMISSIONS);
        ShadowSettings.setCanDrawOverlays(true);
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /** An older version gets the notice once a day; closing it goes on to the main screen. */
    @Test
    public void noticeOnceADayThenMain() throws Exception {
        server.setLatestVersion(2, "https://app.example/get");
        try {
            StartActivity activity = loggedInStart();
            waitUntil(() -> activity.getFragmentManager().findFragmentByTag("dialog_update") != null);
            DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog_update");
            TextView text = dialog.getDialog().findViewById(R.id.textMain);
            // The app reports version 1, so a latest version of 2 gives this text and an Update
            // button.
            assertEquals("Version 2 is out; you have version 1.", text.getText().toString());
            assertEquals("Update", ((TextView) dialog.getDialog().findViewById(R.id.btnUpdate)).getText().toString());
            dialog.getDialog().findViewById(R.id.btnClose).performClick();
            waitForStart(MainActivity.class);

            // A second start in the same test must go straight to MainActivity with no
            // dialog_update fragment.
            StartActivity again = loggedInStart();
            waitForStart(MainActivity.class);
            assertNull(again.getFragmentManager().findFragmentByTag("dialog_update"));
        } finally {
            server.setLatestVersion(0, null);
        }
    }

    /** The notice's button goes on to the main screen first and opens its page over it. */
    @Test
    public void noticeButtonOpensPageOverMain() throws Exception {
        server.setLatestVersion(2, "https://app.example/get-v2");
        try {
            // A resolve entry for the page's VIEW intent gives the button an activity to open the
            // URL with.
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "browser.example";
            browser.activityInfo.name = "browser.example.Browser";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/get-v2")), browser);
            StartActivity activity = loggedInStart();
            waitUntil(() -> activity.getFragmentManager().findFragmentByTag("dialog_update") != null);
            DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog_update");
            dialog.getDialog().findViewById(R.id.btnUpdate).performClick();
            // Idling runs the posted starts before they are read.
            shadowOf(Looper.getMainLooper()).idle();

            // getNextStartedActivity takes the most recent start first: the page, then MainActivity.
            ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
            assertEquals(Uri.parse("https://app.example/get-v2"), app.getNextStartedActivity().getData());
            assertEquals(MainActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
            // No third start may have been recorded.
            assertNull(app.getNextStartedActivity());
        } finally {
            server.setLatestVersion(0, null);
        }
    }
}
