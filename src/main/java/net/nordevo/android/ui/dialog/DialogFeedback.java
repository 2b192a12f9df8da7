/*
 * Shows a full-screen transparent dialog that sends the user to this app's store listing, and
 * closes when its close button is tapped. The store button opens a market link built from the
 * package name and shows a toast if no app can handle it. It then calls PreferenceUtils.onFeedback
 * with false whether or not the store opened.
 */
package net.nordevo.android.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import net.nordevo.android.R;
import net.nordevo.android.handler.DatabaseHandler;
import net.nordevo.android.util.PreferenceUtils;

public class DialogFeedback extends DialogFragment
{
    private Window window;
    public Activity act;
    private DatabaseHandler db;


    /*===================================================================================
                                                    CONSTRUCTOR
     ===================================================================================*/

    public DialogFeedback() {}

    @SuppressLint("ValidFragment")
    public DialogFeedback(Activity act)
    {
        this.act = act;
        db = new DatabaseHandler(act);
    }


    /*===================================================================================
                                                    METHOD
     ===================================================================================*/

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup group, Bundle bundle)
    {
        // Refilled from the attached activity so the handlers still have a context when the system
        // recreates the dialog through the no-argument constructor.
        act = getActivity();
        window = getDialog().getWindow();
        // Must come before setContentView, which adds content to the window.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getDialog().setContentView(R.layout.dialog_feedback);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View btnUrl = window.findViewById(R.id.btnUrl);

        btnUrl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building the link from getPackageName keeps it pointing at whatever package id
                // is installed.
                Uri uri = Uri.parse("market://details?id=" + act.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    // The fragment's startActivity throws ActivityNotFoundException when no app
                    // handles market links; that case is caught and shown as a toast.
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException rme) {
                    Toast.makeText(act, " unable to find market app", Toast.LENGTH_LONG).show();
                }
                // Runs after the try/catch, so the preference is written even when the store could
                // not be opened; the dialog itself stays open.
                PreferenceUtils.onFeedback(act, false);
            }
        });

        View btnClose = window.findViewById(R.id.btnClose);

        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The content comes from setContentView on the dialog, so no fragment view is returned.
        return null;
    }

}
