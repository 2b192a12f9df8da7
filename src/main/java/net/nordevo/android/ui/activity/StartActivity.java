/*
 * Gates app start through a fixed sequence of checks before handing off to MainActivity. onReset
 * first stacks a loader fragment, then shows PoliciesFragment until policies are accepted, then
 * PermissionFragment until base and overlay permissions are granted. After that it either signs
 * out of Google, sends stored access to the server, or starts Google sign-in and sends the
 * resulting id token. Server replies arrive on the shared application socket as "Single" events
 * and either store the login and show UpdateFragment, or clear it and run the gate again. Fragment
 * events, permission results and activity results all feed back into onReset.
 */
package net.nordevo.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.List;

import net.nordevo.android.ApplicationTC;
import net.nordevo.android.R;
import net.nordevo.android.ui.fragment.BaseFragment;
import net.nordevo.android.ui.fragment.LoaderFragment;
import net.nordevo.android.ui.fragment.PermissionFragment;
import net.nordevo.android.ui.fragment.PoliciesFragment;
import net.nordevo.android.ui.fragment.UpdateFragment;
import net.nordevo.android.util.MainUtil;
import net.nordevo.android.util.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends FragmentActivity implements BaseFragment.onSomeEventListener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code for the Google sign-in screen; onActivityResult matches it to tell the sign-in
     * result apart from the permission and overlay screens.
     */
    private int APP_REQUEST_CODE = 2021;
    /**
     * Built on the first onReset that passes every check and kept for later calls, so a restart of
     * the gate reuses the same client.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Socket owned by the application object and shared with other activities, so its listeners
     * outlive this activity unless removed in onDestroy.
     */
    private Socket socket;

    private ApplicationTC app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);

        app = (ApplicationTC) getApplication();

        socket = app.getSocket();
        // Removing before adding keeps exactly one handler for this event, even when a new
        // instance of this activity registers again on the same shared socket.
        socket.off("connect_error");
        socket.on("connect_error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Socket listeners run off the main thread, so starting activities and showing
                // toasts is posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {

                        // With stored credentials the user still reaches MainActivity when the
                        // server cannot be reached; the overridden startActivity also finishes
                        // this activity.
                        if (PreferenceUtils.canAuth(StartActivity.this))
                            startActivity(new Intent(StartActivity.this, MainActivity.class));

                        Toast.makeText(StartActivity.this, getResources().getString(R.string.string311), Toast.LENGTH_SHORT).show();

                    }
                });
            }
        });
        socket.off("connect_timeout");
        socket.on("connect_timeout", new Emitter.Listener() {
            @Override
            public void call(Object... args) {

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {

                        if (PreferenceUtils.canAuth(StartActivity.this))
                            startActivity(new Intent(StartActivity.this, MainActivity.class));

                        Toast.makeText(StartActivity.this, getResources().getString(R.string.string312), Toast.LENGTH_SHORT).show();

                    }
                });
            }
        });
        // Connecting only after both handlers are attached lets the first failed attempt reach
        // them.
        socket.connect();

        // The "singout" extra, read under that exact key, selects the Google sign-out branch of
        // onReset; it defaults to false.
        onReset(getIntent().getBooleanExtra("singout", false));
    }

    /**
     * Re-entered after each step finishes (policies or permissions accepted, sign-out done,
     * sign-in cancelled, server error), so each call re-checks every condition from the top and
     * shows the first one still unmet.
     */
    public void onReset(boolean signout) {
        // setFragment adds rather than replaces, so the loader stays underneath whichever fragment
        // is chosen next.
        setFragment(R.id.fragment, new LoaderFragment());

        // Order matters: policies are checked before permissions, and authentication starts only
        // once both pass.
        if (!PreferenceUtils.getPolicies(this)) {

            setFragment(R.id.fragment, new PoliciesFragment());

        } else if (!MainUtil.canBasePermissions(this) || !MainUtil.checkPermissionOverlay(this)) {

            setFragment(R.id.fragment, new PermissionFragment());
        } else {

            // Asking for an id token with the web client id gives the server a token it can check,
            // which is what is sent under "token_id".
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(getResources().getString(R.string.default_web_client_id))
                    .build();

            // The client is built once and reused: enableAutoManage ties it to this activity's
            // lifecycle, which allows one such client, and reports failures to onConnectionFailed.
            if (mGoogleApiClient == null) {
                mGoogleApiClient = new GoogleApiClient.Builder(this)
                        .enableAutoManage(this, this)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();
            }

            // Sign-out needs a connected client, so it is requested from onConnected; once it
            // succeeds, onReset(false) starts the normal path, which leads to sign-in unless
            // stored access still allows it.
            if (signout) {

                if (!mGoogleApiClient.isConnected())
                    mGoogleApiClient.connect();

                mGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                    @Override
                    public void onConnected(Bundle bundle) {
                        if (mGoogleApiClient.isConnected()) {

                            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                                @Override
                                public void onResult(@NonNull Status status) {
                                    // A failed sign-out does not restart the gate, so the loader
                                    // stays on screen.
                                    if (status.isSuccess()) {
                                        onReset(false);
                                    }
                                }
                            });
                        }

                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        Log.d("Logs5858", "Google API Client Connection Suspended");
                    }
                });

            } else {

                // Stored access skips the Google screen and is sent to the server as is; the reply
                // is handled by SingleCallback in the same way as a fresh sign-in.
                if (PreferenceUtils.canAuth(StartActivity.this)) {

                    socket.off("Single");
                    socket.on("Single", new SingleCallback());
                    socket.connect();
                    socket.emit("Single", PreferenceUtils.getAccess(StartActivity.this).toString());

                } else
                    startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient), APP_REQUEST_CODE);

            }
        }

    }

    /**
     * Called for connection failures of the auto-managed sign-in client; only the error text is
     * shown, and the gate is not restarted.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Toast.makeText(StartActivity.this, connectionResult.getErrorMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == APP_REQUEST_CODE) {
            // Turns the returned intent into a sign-in result; a cancelled or failed sign-in comes
            // back as an unsuccessful result.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();

                socket.off("Single");
                socket.on("Single", new SingleCallback());
                socket.connect();

                try {
                    // Payload example: {"token_id":"<id token>","appInfo":<app info>} sent as a
                    // string; the reply arrives through SingleCallback.
                    socket.emit("Single", new JSONObject()
                            .put("token_id", account.getIdToken())
                            .put("appInfo", MainUtil.getAppInfo())
                            .toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A failed or cancelled sign-in runs the gate again, which opens the sign-in
                // screen once more unless stored access now allows auth.
                onReset(false);
            }
        } else if (requestCode == MainUtil.PERMISSIONS_REQUEST_CODE || requestCode == MainUtil.MANAGE_OVERLAY_REQUEST_CODE) {

            // Returning from the permission or overlay settings re-checks them; if they are still
            // missing, PermissionFragment is shown again.
            onReset(false);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        // Runs for every permission result, granted or not; onReset itself decides whether
        // PermissionFragment is still needed.
        onReset(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The socket outlives this activity, so the three handlers it added are removed here.
        socket.off("Single");
        socket.off("connect_error");
        socket.off("connect_timeout");
    }

    /**
     * Handles the server's "Single" reply, which arrives on the socket thread.
     */
    public class SingleCallback implements Emitter.Listener {

        @Override
        public void call(Object... args) {
            JSONObject jsonObject = new JSONObject();

            try {
                // If the reply does not parse, the empty object has neither "phone" nor "error",
                // so the reply is ignored.
                jsonObject = new JSONObject((String) args[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // A "phone" object must hold "email" and "access_token"; if either is missing, a
                // JSONException is thrown before anything is stored.
                if (!jsonObject.isNull("phone")) {

                    JSONObject phone = jsonObject.getJSONObject("phone");

                    PreferenceUtils.logIn(StartActivity.this, phone.getString("email"), phone.getString("access_token"));
                    // The fragment change has to happen on the UI thread.
                    runOnUiThread(() -> setFragment(R.id.fragment, new UpdateFragment()));

                } else {
                    if (!jsonObject.isNull("error")) {
                        final JSONObject error = jsonObject.getJSONObject("error");
                        // Clearing the stored login first makes the following onReset go to Google
                        // sign-in instead of resending the rejected access.
                        PreferenceUtils.goOut(StartActivity.this);

                        // This callback runs on the socket thread, so the toast and the restart are
                        // posted to the UI thread.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                try {
                                    // The toast uses the application instance, so it is not tied
                                    // to this activity.
                                    Toast.makeText(ApplicationTC.getInstance(), error.getString("message"), Toast.LENGTH_LONG).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                        });

                        // Posted after the toast, so the message is queued before the gate runs
                        // again.
                        runOnUiThread(() -> onReset(false));
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void someEvent(int eventId, Object object) {

        // Ids 101, 102 and 808 rerun the gate; 405 opens MainActivity, and through the overridden
        // startActivity also finishes this one; 0 only finishes.
        if (eventId == 101 || eventId == 102 || eventId == 808)
            onReset(false);
        if (eventId == 405)
            startActivity(new Intent(StartActivity.this, MainActivity.class));
        if (eventId == 0)
            finish();

    }

    public void setFragment(int idLayout, Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> list = fragmentManager.getFragments();

        if (list != null) {
            for (Fragment current : list) {
                if (current != null && current.isVisible() && current.isResumed()) {
                    break;
                }
            }
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Adding stacks the new fragment over the existing ones in the container, so the latest
        // one is drawn on top.
        fragmentTransaction.add(idLayout, fragment);
        // commit schedules the transaction on the main thread and does not run it at once.
        fragmentTransaction.commit();

    }

    /**
     * Each launch through this method also finishes StartActivity, so it never remains under the
     * next screen; startActivityForResult for sign-in does not go through here, so the activity
     * stays alive for the result.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);

        finish();

    }
}
