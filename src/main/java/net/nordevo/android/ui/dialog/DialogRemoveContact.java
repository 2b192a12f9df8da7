/*
 * Confirms deleting one contact by number. On remove it deletes the entry through DatabaseHandler,
 * sends a local RELOAD_CONTACTS broadcast so registered receivers can refresh, and dismisses;
 * close only dismisses. The number travels in the fragment arguments and is read back in
 * onCreateView.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.nordevo.android.R;
import net.nordevo.android.handler.DatabaseHandler;

public class DialogRemoveContact extends DialogFragment {

    private Window window;
    private Context context;
    private String number;

    public DialogRemoveContact() {
    }

    /**
     * The remove button relies on context and number. The number is kept in the arguments too,
     * so a dialog the system recreates has it.
     */
    @SuppressLint("ValidFragment")
    public DialogRemoveContact(Context context, String number) {
        this.context = context;
        this.number = number;
        Bundle args = new Bundle();
        args.putString("number", number);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Constructor fields are lost when the system recreates the dialog, so both are restored
        // here from the host activity and the arguments before the click handlers capture them.
        context = getActivity();
        number = getArguments().getString("number");
        window = getDialog().getWindow();

        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The window features above must be requested before this call; onCreateView returns null
        // because the content is set on the dialog itself.
        getDialog().setContentView(R.layout.dialog_remove_contact);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        window.findViewById(R.id.btnRemove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh handler is made on each click from the dialog's activity.
                DatabaseHandler db = new DatabaseHandler(context);
                db.removeContact(number);

                // Sent only after removeContact returns, so receivers that reload the list no
                // longer see the removed entry; LocalBroadcastManager keeps the intent inside this
                // process.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("RELOAD_CONTACTS"));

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
