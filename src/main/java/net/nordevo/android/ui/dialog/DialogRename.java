/*
 * Lets the user propose a new name for a number and send it to the server. onCreateView restores
 * the activity and number from the arguments, tracks the chosen radio button, and on send checks
 * the name length. A valid name connects the shared application socket if needed and is emitted as
 * a ReName request on the "Other" event, after which the dialog closes. A name that is too short
 * shows a toast and keeps the dialog open.
 */
package net.nordevo.android.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import io.socket.client.Socket;

import net.nordevo.android.ApplicationTC;
import net.nordevo.android.R;
import net.nordevo.android.handler.DatabaseHandler;
import net.nordevo.android.util.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogRename extends DialogFragment {

    private Window window;
    public String number;
    public Activity act;
    private DatabaseHandler db;

    public DialogRename() {
    }

    @SuppressLint("ValidFragment")
    public DialogRename(Activity act, String number) {
        this.act = act;
        this.number = number;
        this.db = new DatabaseHandler(act);
        Bundle args = new Bundle();
        args.putString("number", number);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Rebuilt from the activity and arguments because constructor fields do not survive
        // recreation.
        act = getActivity();
        number = getArguments().getString("number");
        this.window = getDialog().getWindow();

        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getDialog().setContentView(R.layout.dialog_rename);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final Socket socket = ((ApplicationTC) act.getApplication()).getSocket();

        Button btnSend = window.findViewById(R.id.btnSend);
        final EditText editName = window.findViewById(R.id.editName);

        RadioGroup radioGroup = window.findViewById(R.id.radioGroup);

        // 1 when radioButton2 is checked, otherwise 0
        final int[] type = {0};

        // A one-element array lets this anonymous listener change a value the send handler reads;
        // it stays 0 until the user changes the selection.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId != R.id.radioButton2) {
                    type[0] = 0;
                } else {
                    type[0] = 1;
                }
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The name needs at least three characters: "Al" (2) shows the toast, "Ann" (3) is
                // sent.
                if (editName.getText().length() > 2) {

                    if (!socket.connected())
                        socket.connect();

                    try {
                        JSONObject json = new JSONObject();
                        json.put("access", PreferenceUtils.getAccess(act));
                        JSONObject jso = new JSONObject();
                        jso.put("go", "ReName");
                        jso.put("number", number);
                        // The request carries access at the top level and go, number, signature
                        // and type inside request, and is emitted as a JSON string.
                        jso.put("signature", editName.getText().toString());
                        jso.put("type", type[0]);
                        json.put("request", jso);
                        socket.emit("Other", json.toString());

                    } catch (JSONException e1) {
                        // A JSONException is only logged; the dialog still closes below, so the
                        // user is not told that nothing was sent.
                        e1.printStackTrace();
                    }

                }else{
                    Toast.makeText(act, getResources().getString(R.string.string304), Toast.LENGTH_SHORT).show();
                    // The dialog stays open, so the user can correct the name.
                    return;
                }
                dismiss();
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
