/*
 * Shows a server-supplied message, rendered from HTML, with an optional button that opens a web
 * page. The JSON passed to the constructor is stored as text in the arguments and parsed again in
 * onCreateView. The message is read from the key "massage", and the button appears only when both
 * btn_name and btn_url hold values.
 */
package net.nordevo.android.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import net.nordevo.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogUpdate extends DialogFragment {

    private Window window;
    private JSONObject json;
    public Activity act;

    public DialogUpdate() {
    }

    @SuppressLint("ValidFragment")
    public DialogUpdate(Activity act, JSONObject json) {
        this.act = act;
        this.json = json;
        // Kept as text in the arguments too, so a dialog the system recreates has it.
        Bundle args = new Bundle();
        args.putString("json", json.toString());
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        act = getActivity();
        try {
            // A parse failure is ignored, leaving json as it was before this call.
            json = new JSONObject(getArguments().getString("json"));
        } catch (JSONException ignore) {
        }
        window = getDialog().getWindow();

        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getDialog().setContentView(R.layout.dialog_update);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // A missing message key is ignored and the text view keeps its layout text.
        try {
            TextView textMain = window.findViewById(R.id.textMain);
            textMain.setText(Html.fromHtml(json.getString("massage")));
        } catch (JSONException ignore) {
        }

        Button btnUpdate = window.findViewById(R.id.btnUpdate);

        // isNull is true both for an absent key and for an explicit JSON null, so the button is
        // hidden unless both hold values; for example {btn_name:"Update", btn_url:null} hides it.
        if (json.isNull("btn_name") || json.isNull("btn_url")) {
            btnUpdate.setVisibility(View.GONE);

        } else {
            try {
                btnUpdate.setText(json.getString("btn_name"));
            } catch (JSONException ignore) {
            }

            btnUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The URL is read at click time; the dialog closes whether or not a page
                        // was opened.
                        openWebPage(json.getString("btn_url"));
                    } catch (JSONException ignored) {
                    }
                    dismiss();
                }
            });
        }

        window.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return null;
    }

    public void openWebPage(String url) {
        Uri webpage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        // The intent is started only when some installed app can view this Uri; otherwise the call
        // does nothing.
        if (intent.resolveActivity(act.getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
