/*
 * Edits a free-text note attached to a phone number in the local database. When the view is built
 * it loads any existing note into the text field. Save writes the field's text and Remove deletes
 * the note; both then send two local broadcasts before closing. The broadcasts are "RELOAD_INFO"
 * and a "nordevo_call_log_receiver" intent flagged as a call-log change, so listeners can refresh.
 * Context and number come only from the two-argument constructor and are not stored in arguments,
 * so an instance made with the no-argument constructor has both as null.
 */
package net.nordevo.android.ui.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.nordevo.android.R;
import net.nordevo.android.handler.DatabaseHandler;

public class DialogNote extends DialogFragment
{
    private Window window;
    private Context context;
    private String number;


    /*===================================================================================
                                                    CONSTRUCTOR
     ===================================================================================*/

    public DialogNote() {}

    @SuppressLint("ValidFragment")
    public DialogNote(Context context, String number)
    {
        this.context = context;
        this.number = number;
    }


    /*===================================================================================
                                                    METHOD
     ===================================================================================*/

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup group, Bundle bundle)
    {
        // Feature request precedes setContentView, as the window requires.
        window = getDialog().getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getDialog().setContentView(R.layout.dialog_note);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View btnClose = window.findViewById(R.id.btnClose);

        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        final EditText editNote = window.findViewById(R.id.editNote);
        // One handler is created per view build and is shared by the Save and Remove listeners
        // through this final local.
        final DatabaseHandler db = new DatabaseHandler(context);

        // A null result means no note exists, and the field is left empty.
        String note = db.getNotes(number);
        if(note != null)
            editNote.setText(note);

        View btnSave = window.findViewById(R.id.btnSave);

        btnSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the field text as is, including an empty string; only Remove deletes the
                // note.
                db.setNotes(number, editNote.getText().toString());
                Intent localIntent = new Intent("RELOAD_INFO");
                LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);

                // Second broadcast with the call-log-change extra set to true, sent on the same
                // local manager as "RELOAD_INFO".
                Intent intent = new Intent("nordevo_call_log_receiver");
                intent.putExtra("receiver_arg_call_log_change", true);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                dismiss();
            }
        });

        View btnRemove = window.findViewById(R.id.btnRemove);

        btnRemove.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the stored note, then sends the same two broadcasts as Save, so
                // listeners refresh either way.
                db.removeNote(number);
                Intent localIntent = new Intent("RELOAD_INFO");
                LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);

                Intent intent = new Intent("nordevo_call_log_receiver");
                intent.putExtra("receiver_arg_call_log_change", true);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                dismiss();
            }
        });

        // A view keeps a single click listener, so this replaces the one set on the same button
        // above; both only dismiss.
        window.findViewById(R.id.btnClose).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        // No fragment view is returned; the dialog shows the layout set through setContentView.
        return null;
    }

}
