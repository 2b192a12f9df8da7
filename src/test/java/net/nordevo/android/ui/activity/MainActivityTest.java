/*
 * Exercises MainActivity through Robolectric: its tab bar, the settings tab's controls and
 * buttons, the foreground MainService it starts, and the log-out path into StartActivity. openTab
 * builds a fully set-up activity, clicks a tab by its position and idles the main looper so the
 * tab's content is in place before views are read. Settings are checked twice: once through
 * SettingsUtils and once by a second activity reading them back.
 */
package net.nordevo.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import net.nordevo.android.AppTest;
import net.nordevo.android.R;
import net.nordevo.android.services.MainService;
import net.nordevo.android.util.MainUtil;
import net.nordevo.android.util.PreferenceUtils;
import net.nordevo.android.util.SettingsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

public class MainActivityTest extends AppTest {

    private MainActivity openTab(int tab) {
        // setup runs the activity through create, start and resume, so each call gives a fresh
        // screen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((LinearLayout) activity.findViewById(R.id.tabs)).getChildAt(tab).performClick();
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    /** Four tabs, one shown at a time; MainService keeps a notification that opens StartActivity. */
    @Test
    public void tabsAndForegroundService() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(4, tabs.getChildCount());
        assertEquals(activity.getString(R.string.tab_calls), ((Button) tabs.getChildAt(1)).getText().toString());
        assertNotNull(activity.findViewById(R.id.btnSearch));

        tabs.getChildAt(3).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.btnLogaut));
        // The tab's content is replaced, not hidden: after switching to tab 3, the first tab's
        // search button is gone from the view tree.
        assertEquals(null, activity.findViewById(R.id.btnSearch));

        // The activity started MainService during setup. Robolectric only records the intent, so
        // the service is built and run by hand to reach its notification.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MainService.class.getName(), started.getComponent().getClassName());
        MainService service = Robolectric.buildService(MainService.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), open.getComponent().getClassName());
    }

    /** Every setting control stores its value and shows it again on the next visit. */
    @Test
    public void settingsStoreAndRestore() {
        MainActivity activity = openTab(3);
        ((Switch) activity.findViewById(R.id.switch1)).setChecked(true);
        ((Switch) activity.findViewById(R.id.switch3)).setChecked(true);
        ((Switch) activity.findViewById(R.id.switch4)).setChecked(true);
        assertTrue(activity.findViewById(R.id.spinner3).isEnabled());
        ((Switch) activity.findViewById(R.id.switch2)).setChecked(false);
        // switch3 was checked while it was still enabled; turning switch2 off afterwards disables
        // it.
        assertFalse(activity.findViewById(R.id.switch3).isEnabled());
        ((Spinner) activity.findViewById(R.id.spinner1)).setSelection(3);
        ((Spinner) activity.findViewById(R.id.spinner2)).setSelection(2);
        ((Spinner) activity.findViewById(R.id.spinner3)).setSelection(1);
        // Spinners report selections through posted callbacks, so the looper must idle before the
        // stored values are read.
        shadowOf(activity.getMainLooper()).idle();

        assertTrue(SettingsUtils.isFullSearch());
        assertTrue(SettingsUtils.getMU(activity));
        assertTrue(SettingsUtils.isDual(activity));
        assertFalse(SettingsUtils.getSOU(activity));
        assertEquals(3, SettingsUtils.onCalleridDesign(activity));
        assertEquals(2, SettingsUtils.onCalleridFontsize(activity));
        assertEquals(1, SettingsUtils.getDefsim(activity));

        // A second activity reads the stored values back into fresh controls, so the settings
        // persist beyond the first screen's views.
        MainActivity again = openTab(3);
        assertTrue(((Switch) again.findViewById(R.id.switch1)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.switch2)).isChecked());
        assertEquals(3, ((Spinner) again.findViewById(R.id.spinner1)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) again.findViewById(R.id.spinner2)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) again.findViewById(R.id.spinner3)).getSelectedItemPosition());

        again.findViewById(R.id.btnSpam).performClick();
        // waitForStart consumes the queued starts, so after the two screens the next started
        // activity is the one from btn_info.
        waitForStart(SpamActivity.class);
        again.findViewById(R.id.btnPayment).performClick();
        waitForStart(PaymentActivity.class);
        again.findViewById(R.id.btn_info).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    /** Log out clears the access; StartActivity with "singout" signs out and asks to sign in. */
    @Test
    public void logOutSignsOutAndAsksToSignIn() throws Exception {
        logIn("out@example.com");
        // The policy flag, base permissions and overlay right are all set before the activity is
        // built, so they are in place when it starts.
        PreferenceUtils.setPolicies(RuntimeEnvironment.getApplication(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainUtil.BASE_PERMISSIONS);
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = openTab(3);
        activity.findViewById(R.id.btnLogaut).performClick();
        // The access is already cleared by the time the click returns.
        assertFalse(PreferenceUtils.canAuth(activity));
        Intent start = waitForStart(StartActivity.class);
        assertTrue(start.getBooleanExtra("singout", false));

        // Built from the very intent MainActivity sent, so the singout extra reaches
        // StartActivity, which answers by starting Google sign-in for a result.
        Activity startActivity = Robolectric.buildActivity(StartActivity.class, start).setup().get();
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, shadowOf(startActivity).getNextStartedActivityForResult().intent.getAction());
    }
}
