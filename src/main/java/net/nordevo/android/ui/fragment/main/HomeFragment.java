/*
 * Looks up a phone number entered by the user and shows what the server knows about it. The number
 * is checked by CountryCodePicker, then sent as a "SearchNumber" request over the app-wide socket
 * with the stored access value; the reply to the same event is moved to the main thread, closes
 * the loader, and either fills the result card or shows the server's error message. The listener
 * is set up in onCreateView and removed in onDestroyView, and a "RELOAD_HOME" broadcast only
 * closes the loader. The premium flag picks between the license box and the plain text.
 */
package net.nordevo.android.ui.fragment.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hbb20.CountryCodePicker;

import io.socket.client.Socket;

import net.nordevo.android.ApplicationTC;
import net.nordevo.android.R;
import net.nordevo.android.network.JsonListener;
import net.nordevo.android.ui.activity.PaymentActivity;
import net.nordevo.android.ui.dialog.DialogOtherInfo;
import net.nordevo.android.ui.dialog.DialogSaveContact;
import net.nordevo.android.ui.view.RoundImage;
import net.nordevo.android.util.MainUtil;
import net.nordevo.android.util.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    private View view;
    private CountryCodePicker ccpLoadNumber;

    private Activity act;
    private ProgressDialog dialogLoader;
    /**
     * Shared socket owned by the application; this fragment only adds and removes its own
     * "SearchNumber" listener and may connect it.
     */
    private Socket socket;

    private LinearLayout boxResult, boxNone;

    private EditText editTextNumber;
    private final onReloadHome reloadHome = new onReloadHome();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, null);
        act = getActivity();
        LocalBroadcastManager.getInstance(act).registerReceiver(reloadHome, new IntentFilter("RELOAD_HOME"));

        Log.e("Test5588", "" + "--------------------------------");

        // Keeps the keyboard closed when the screen opens.
        act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        editTextNumber = view.findViewById(R.id.editTextNumber);
        editTextNumber.clearFocus();

        ccpLoadNumber = view.findViewById(R.id.ccp_loadFullNumber);

        ccpLoadNumber.setPhoneNumberValidityChangeListener(new CountryCodePicker.PhoneNumberValidityChangeListener() {
            @Override
            public void onValidityChanged(boolean b) {
            }
        });
        ccpLoadNumber.setAutoDetectedCountry(true);
        // Binds the picker to the edit text so isValidFullNumber and getFullNumber read the digits
        // typed there.
        ccpLoadNumber.registerCarrierNumberEditText(editTextNumber);

        // Gives focus to boxNone so the number field does not take it and open the keyboard.
        view.findViewById(R.id.boxNone).requestFocus();

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.img_avatar);

        RoundImage roundedImage = new RoundImage(bm);
        ((ImageView) view.findViewById(R.id.imgAvatar)).setImageDrawable(roundedImage);

        LinearLayout boxLicense = view.findViewById(R.id.boxLicense);

        view.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(act, PaymentActivity.class));
            }
        });

        // Premium users see textNone instead of the license box with its payment button.
        if (PreferenceUtils.onPremium(act)) {
            boxLicense.setVisibility(View.GONE);
            view.findViewById(R.id.textNone).setVisibility(View.VISIBLE);
        } else {
            boxLicense.setVisibility(View.VISIBLE);
            view.findViewById(R.id.textNone).setVisibility(View.GONE);
        }

        boxResult = view.findViewById(R.id.boxResult);
        boxNone = view.findViewById(R.id.boxNone);

        // Starts with the result card hidden until a reply fills it.
        boxResult.setVisibility(View.GONE);
        boxNone.setVisibility(View.VISIBLE);

        dialogLoader = new ProgressDialog(act);
        dialogLoader.setMessage(getResources().getString(R.string.string208));
        // Cannot be cancelled by the user; it closes only through onReloadView, on a reply or a
        // "RELOAD_HOME" broadcast.
        dialogLoader.setCancelable(false);

        socket = ((ApplicationTC) act.getApplication()).getSocket();
        // Drops any listener left on the shared socket so a new view does not add a second handler
        // for the same event.
        socket.off("SearchNumber");

        socket.on("SearchNumber", new JsonListener() {
            @Override
            public void onCall(JSONObject json) throws JSONException {
                Log.e("json", " | " + json);
                // Socket callbacks arrive off the main thread, so all view work is posted to the
                // main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Closes the loader before parsing, so it also closes on error replies and
                        // on parse failures.
                        onReloadView();
                        Log.e("json", " | " + json);
                        try {
                            // With none of the four result sections present the reply counts as an
                            // error; if it carries no error message, nothing changes on screen.
                            if (json.isNull("search_people") && json.isNull("search_firm") && json.isNull("realtor") && json.isNull("location")) {
                                if (!json.isNull("error")) {
                                    JSONObject error = json.getJSONObject("error");
                                    if (!error.isNull("message"))
                                        Toast.makeText(act, error.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } else {

                                boxResult.setVisibility(View.VISIBLE);
                                boxNone.setVisibility(View.GONE);

                                // A missing "number" throws here and is caught below, leaving the
                                // card visible but only partly filled.
                                String number = json.getString("number");
                                ((TextView) view.findViewById(R.id.textEmail)).setText(number);
                                // The saved name falls back in order firm title, person signature,
                                // then the number: a reply with person "A" and firm "B" saves as
                                // "B".
                                String signature = number;
                                TextView textSignature = view.findViewById(R.id.textSignature);
                                if (!json.isNull("search_people")) {
                                    signature = json.getJSONObject("search_people").getString("signature");
                                    textSignature.setText(signature);
                                    textSignature.setVisibility(View.VISIBLE);
                                } else
                                    textSignature.setVisibility(View.GONE);


                                TextView textSignatureFirm = view.findViewById(R.id.textSignatureFirm);
                                if (!json.isNull("search_firm")) {
                                    // the firm title, when present, is also used as the saved contact name
                                    signature = json.getJSONObject("search_firm").getString("title");
                                    textSignatureFirm.setText(signature);
                                    textSignatureFirm.setVisibility(View.VISIBLE);
                                } else
                                    textSignatureFirm.setVisibility(View.GONE);

                                // Without a location the previous description text stays as it
                                // was.
                                if (!json.isNull("location"))
                                    ((TextView) view.findViewById(R.id.textDesc)).setText(json.getJSONObject("location").getString("operator") + " - " + json.getJSONObject("location").getString("region"));

                                RatingBar ratingBar = view.findViewById(R.id.ratingBar1);

                                // Layers 0, 1 and 2 of a RatingBar's drawable are the background,
                                // the secondary progress and the progress, so each gets its own
                                // star color.
                                LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
                                stars.getDrawable(2).setColorFilter(getResources().getColor(R.color.starFullySelected), PorterDuff.Mode.SRC_ATOP);
                                stars.getDrawable(1).setColorFilter(getResources().getColor(R.color.starPartiallySelected), PorterDuff.Mode.SRC_ATOP);
                                stars.getDrawable(0).setColorFilter(getResources().getColor(R.color.starNotSelected2), PorterDuff.Mode.SRC_ATOP);

                                // getInt drops any fraction, so a rate of 3.5 shows as 3 stars;
                                // without a rate the previous rating stays.
                                if (!json.isNull("rate"))
                                    ratingBar.setRating(json.getInt("rate"));

                                // Buttons are given new listeners on each reply so they act on the
                                // latest number looked up.
                                view.findViewById(R.id.btnCall).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        MainUtil.onCall(act, number);
                                    }
                                });

                                // Copy of the final choice of name, since signature is reassigned
                                // and cannot be captured by the listener.
                                String finalSignature = signature;
                                view.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        new DialogSaveContact(act, number, finalSignature).show(act.getFragmentManager(), "dialog_save_contact");
                                    }
                                });

                                view.findViewById(R.id.btnMore).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        new DialogOtherInfo(act, number).show(act.getFragmentManager(), "dialog_other_info");
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        Button btnSearch = view.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An invalid number only shows a toast; nothing is sent and the loader is not
                // shown.
                if (ccpLoadNumber.isValidFullNumber()) {

                    InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(HomeFragment.this.view.getWindowToken(), 0);

                    dialogLoader.show();
                    // The socket.io client keeps emitted packets until the connection is up, so
                    // the emit below may go out after connect finishes.
                    if (!socket.connected())
                        socket.connect();

                    try {
                        JSONObject json = new JSONObject();
                        // Request shape: {"access": stored value, "request": {"type": 563,
                        // "number": full number with country code}}.
                        json.put("access", PreferenceUtils.getAccess(act));
                        json.put("request", new JSONObject().put("type", 563).put("number", ccpLoadNumber.getFullNumber()));
                        socket.emit("SearchNumber", json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else
                    Toast.makeText(act, getResources().getString(R.string.string303), Toast.LENGTH_SHORT).show();

            }
        });

        return view;
    }

    /**
     * Closes the loader if it is showing; the IllegalArgumentException that dismiss can throw when
     * the dialog's window is already detached is swallowed so a late reply does not crash.
     */
    public void onReloadView() {
        try {
            if (dialogLoader != null && dialogLoader.isShowing())
                dialogLoader.dismiss();
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The view's receiver and reply listener go with it, so a late reply touches no old view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(act).unregisterReceiver(reloadHome);
        socket.off("SearchNumber");
    }

    /**
     * Only closes the loader; the result card is left as it is.
     */
    private class onReloadHome extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReloadView();
        }
    }
}
