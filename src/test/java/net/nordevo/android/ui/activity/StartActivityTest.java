/*
 * Walks StartActivity through its start-up steps under Robolectric: policies, base permissions,
 * the overlay setting, Google sign-in and the move to MainActivity. A later step is reached by
 * setting the preference, permission or Settings state the earlier steps would leave, then
 * building a new activity; readyToSignIn sets all three so the activity begins at the sign-in
 * picker. Results of started activities are fed back with ShadowActivity.receiveResult, and the
 * server's answers come from the test server behind AppTest.
 */
package net.nordevo.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import net.nordevo.android.AppTest;
import net.nordevo.android.ApplicationTC;
import net.nordevo.android.R;
import net.nordevo.android.util.MainUtil;
import net.nordevo.android.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

public class StartActivityTest extends AppTest {

    /** The launcher opens on the policies step; this is also the README's start command. */
    @Test
    public void launcherShowsPoliciesFirst() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The policies fragment appears after setup, so the test waits for its accept button
        // before reading the screen.
        waitUntil(() -> activity.findViewById(R.id.btnAccept) != null);
        // The application must already have its socket by the time the first screen shows.
        assertNotNull(ApplicationTC.getInstance().getSocket());
        StringBuilder screen = new StringBuilder();
        // Prints every visible text under the fragment container to the test output as a readable
        // picture of the screen; only the button label is asserted.
        collectText(activity.findViewById(R.id.fragment), screen);
        System.out.println("StartActivity shows:\n" + screen);
        assertEquals(activity.getString(R.string.accept), ((TextView) activity.findViewById(R.id.btnAccept)).getText().toString());
    }

    @Test
    public void policiesLinkAcceptAndDecline() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitUntil(() -> activity.findViewById(R.id.textLink) != null);

        // The policies link starts WebActivity with the policies URL and title as extras; building
        // WebActivity from that same intent checks that its header takes the title.
        activity.findViewById(R.id.textLink).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(activity.getString(R.string.policies_url), web.getStringExtra(WebActivity.URL_KEY));
        assertEquals(activity.getString(R.string.policies_title), web.getStringExtra(WebActivity.TITLE_KEY));
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals(activity.getString(R.string.policies_title), ((TextView) page.findViewById(R.id.text_header)).getText().toString());

        // Accepting stores the policies flag and moves on to the permissions step.
        activity.findViewById(R.id.btnAccept).performClick();
        waitUntil(() -> activity.findViewById(R.id.btnPermissions) != null);
        assertTrue(PreferenceUtils.getPolicies(activity));

        // The accept above left the flag true, so the second activity clears it and calls
        // onReset(false) to redraw from the policies step; declining there finishes the activity.
        StartActivity second = Robolectric.buildActivity(StartActivity.class).setup().get();
        PreferenceUtils.setPolicies(second, false);
        second.onReset(false);
        waitUntil(() -> second.findViewById(R.id.btnDecline) != null);
        second.findViewById(R.id.btnDecline).performClick();
        assertTrue(second.isFinishing());
    }

    /** Base permissions first, then the overlay setting; each answer moves the steps on. */
    @Test
    public void permissionsThenOverlayThenSignIn() {
        PreferenceUtils.setPolicies(RuntimeEnvironment.getApplication(), true);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        waitUntil(() -> activity.findViewById(R.id.btnPermissions) != null);

        activity.findViewById(R.id.btnPermissions).performClick();
        // The first click asks for the base permissions with PERMISSIONS_REQUEST_CODE.
        assertEquals(MainUtil.PERMISSIONS_REQUEST_CODE, shadow.getLastRequestedPermission().requestCode);
        // Both the grant and the callback are needed: the grant makes later permission checks
        // pass, and the callback moves the step on; new int[4] is four zeros, which is
        // PackageManager.PERMISSION_GRANTED for four requested permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainUtil.BASE_PERMISSIONS);
        activity.onRequestPermissionsResult(MainUtil.PERMISSIONS_REQUEST_CODE, MainUtil.BASE_PERMISSIONS, new int[4]);
        shadowOf(activity.getMainLooper()).idle();

        // With the permissions held, the same button now starts the overlay settings screen for a
        // result with MANAGE_OVERLAY_REQUEST_CODE.
        activity.findViewById(R.id.btnPermissions).performClick();
        ShadowActivity.IntentForResult overlay = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        assertEquals(MainUtil.MANAGE_OVERLAY_REQUEST_CODE, overlay.requestCode);

        // The overlay setting is made true before the result is delivered, and the next activity
        // started for a result must be the sign-in picker.
        ShadowSettings.setCanDrawOverlays(true);
        shadow.receiveResult(overlay.intent, Activity.RESULT_OK, null);
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, shadow.getNextStartedActivityForResult().intent.getAction());
    }

    /**
     * Puts the stored state past the policies, permission and overlay steps, so the built activity
     * goes straight to sign-in; any stored login has to be set before calling this.
     */
    private StartActivity readyToSignIn() {
        PreferenceUtils.setPolicies(RuntimeEnvironment.getApplication(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainUtil.BASE_PERMISSIONS);
        ShadowSettings.setCanDrawOverlays(true);
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /** Sign-in stand-in -> "Single" -> login stored -> UpdateFragment -> MainActivity. */
    @Test
    public void signInLogsInAndOpensMain() {
        StartActivity activity = readyToSignIn();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        // The picker's reply carries an ID token built by idToken for the address, and the email
        // stored afterwards must be that same address.
        Intent account = new Intent().putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, idToken("ann@example.com"));
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, account);

        // Waiting for MainActivity covers the server round trip; once it starts, the login is
        // stored, canAuth is true and the start screen is finishing.
        waitForStart(MainActivity.class);
        assertEquals("ann@example.com", PreferenceUtils.getEmail(activity));
        assertTrue(PreferenceUtils.canAuth(activity));
        assertTrue(activity.isFinishing());
    }

    /** A cancelled picker shows it again; stored access logs in without it. */
    @Test
    public void cancelledPickerAndStoredAccess() throws Exception {
        StartActivity activity = readyToSignIn();
        ShadowActivity shadow = shadowOf(activity);
        // A cancelled picker result must start the picker again.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, shadow.getNextStartedActivityForResult().intent.getAction());

        // With a login stored before a new StartActivity is built, MainActivity opens without any
        // picker result.
        logIn("bob@example.com");
        Robolectric.buildActivity(StartActivity.class).setup();
        waitForStart(MainActivity.class);
    }

    /** An error reply to stored access logs out, shows the message and asks to sign in again. */
    @Test
    public void singleErrorLogsOut() {
        // The login is stored before readyToSignIn builds the activity, so the activity tries that
        // stored access first.
        PreferenceUtils.logIn(RuntimeEnvironment.getApplication(), "eve@example.com", "forged-token");
        StartActivity activity = readyToSignIn();
        waitUntil(() -> ShadowToast.showedToast("Your session has ended, sign in again"));
        assertFalse(PreferenceUtils.canAuth(activity));
        // The picker is started only after the server's reply, so the test peeks until an intent
        // started for a result exists before taking it.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    /** With stored access, a server that cannot be reached still opens the main screen. */
    @Test
    public void connectErrorWithStoredAccessOpensMain() {
        // Rebuilds the application with api.url pointing at port 1 on the loopback address, where
        // no server is expected to answer, and restores the property in finally so later builds
        // read the usual address; the rebuilt application keeps the unreachable address for the
        // rest of this test.
        String url = System.getProperty("api.url");
        System.setProperty("api.url", "http://127.0.0.1:1");
        try {
            ApplicationTC.getInstance().onCreate();
        } finally {
            System.setProperty("api.url", url);
        }
        PreferenceUtils.logIn(RuntimeEnvironment.getApplication(), "bob@example.com", "any");
        StartActivity activity = readyToSignIn();
        waitForStart(MainActivity.class);
        // string311 is the toast expected when the server cannot be reached but stored access lets
        // the user in.
        assertEquals(activity.getString(R.string.string311), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first walk that appends each visible TextView's text on its own line, indented by two
     * spaces; a hidden view is skipped together with all its children. Buttons extend TextView, so
     * their labels are collected too.
     */
    private static void collectText(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView)
            out.append("  ").append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectText(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
