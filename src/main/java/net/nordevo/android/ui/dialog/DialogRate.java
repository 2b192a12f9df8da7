/*
 * Shows a rating dialog for one phone number: a name line, the number, a first bar filled with the
 * rate cached for that number, and a second bar whose changes are sent to the server. onCreateView
 * rebuilds the activity, number and database handler from the fragment arguments, then looks up
 * the cached record and the device contact name. It then tints and wires both bars and the close
 * button. Each change of the second bar connects the shared application socket if needed and emits
 * a sendRate request on the "Other" event.
 */
package net.nordevo.android.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.TextView;

import io.socket.client.Socket;

import net.nordevo.android.ApplicationTC;
import net.nordevo.android.R;
import net.nordevo.android.handler.DatabaseHandler;
import net.nordevo.android.util.MainUtil;
import net.nordevo.android.util.PreferenceUtils;
import net.nordevo.android.util.item.ItemNumber;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogRate extends DialogFragment {

    private Window window;
    /**
     * signature starts equal to number and is replaced in onCreateView by the device contact name
     * or, failing that, the cached signature, so the title falls back to the number.
     */
    public String number, signature;
    public Activity act;
    private DatabaseHandler db;

    /**
     * The framework recreates fragments through this public no-argument constructor, which is why
     * the other constructor also writes its input into the arguments.
     */
    public DialogRate() {
    }

    /**
     * The number is kept in the arguments too, so a dialog the system recreates has it.
     */
    @SuppressLint("ValidFragment")
    public DialogRate(Activity act, String number) {
        this.act = act;
        this.number = number;
        this.signature = number;
        this.db = new DatabaseHandler(act);
        Bundle args = new Bundle();
        args.putString("number", number);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Fields set by the constructor do not survive recreation, so the activity, number and
        // database handler are rebuilt here from getActivity and the arguments.
        act = getActivity();
        number = signature = getArguments().getString("number");
        db = new DatabaseHandler(act);
        window = getDialog().getWindow();

        // Window features must be requested before the content view is set; requestFeature after
        // setContentView throws, so this order has to stay.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The layout is set on the dialog itself and onCreateView returns null, so every view
        // lookup goes through the window.
        getDialog().setContentView(R.layout.dialog_rate);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final Socket socket = ((ApplicationTC) act.getApplication()).getSocket();

        // Null when the number has no cached record; both uses below check for that.
        ItemNumber item = db.getNumber(number);

        final String sig = MainUtil.getContact(act, number);

        TextView textSignature = window.findViewById(R.id.textSignature);
        TextView textDesc = window.findViewById(R.id.textDesc);

        // Name precedence is the device contact name, then the cached signature, else the number
        // already in signature. For example, a number with no contact entry but a cached signature
        // of "Shop" shows "Shop".
        if (sig != null) {
            signature = sig;
        } else if (item != null && item.getSignature() != null) {
            signature = item.getSignature();
        }

        textSignature.setText(signature);
        textDesc.setText(number);

        RatingBar ratingBar1 = window.findViewById(R.id.ratingBar1);
        RatingBar ratingBar2 = window.findViewById(R.id.ratingBar2);

        // Layers 0, 1 and 2 of a RatingBar progress drawable are background, secondary progress
        // and progress; SRC_ATOP tints only the star shapes.
        LayerDrawable stars1 = (LayerDrawable) ratingBar1.getProgressDrawable();
        stars1.getDrawable(2).setColorFilter(getResources().getColor(R.color.starFullySelected), PorterDuff.Mode.SRC_ATOP);
        stars1.getDrawable(1).setColorFilter(getResources().getColor(R.color.starPartiallySelected), PorterDuff.Mode.SRC_ATOP);
        stars1.getDrawable(0).setColorFilter(getResources().getColor(R.color.starNotSelected2), PorterDuff.Mode.SRC_ATOP);

        // Only the first bar is filled from the database, for a cached number. The second starts
        // at its layout value.
        if (item != null)
            ratingBar1.setRating(item.getRate());

        // Same tints as the first bar except the colour for unselected stars.
        LayerDrawable stars2 = (LayerDrawable) ratingBar2.getProgressDrawable();
        stars2.getDrawable(2).setColorFilter(getResources().getColor(R.color.starFullySelected), PorterDuff.Mode.SRC_ATOP);
        stars2.getDrawable(1).setColorFilter(getResources().getColor(R.color.starPartiallySelected), PorterDuff.Mode.SRC_ATOP);
        stars2.getDrawable(0).setColorFilter(getResources().getColor(R.color.starNotSelected), PorterDuff.Mode.SRC_ATOP);

        ratingBar2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // fromUser is not checked, so any rating change on this bar sends a request.
                if (!socket.connected())
                    socket.connect();

                try {
                    JSONObject json = new JSONObject();
                    json.put("access", PreferenceUtils.getAccess(act));
                    JSONObject jso = new JSONObject();
                    jso.put("go", "sendRate");
                    jso.put("number", number);
                    // The float rating is truncated, so half stars round down: 3.5 sends 3 and 0.5
                    // sends 0.
                    jso.put("rate_value", (int) rating);
                    json.put("request", jso);

                    // Sent as a JSON string shaped {access, request:{go, number, rate_value}}; a
                    // JSONException is only logged, so nothing is sent and the user is not told.
                    socket.emit("Other", json.toString());

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });

        window.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return null;
    }
}
