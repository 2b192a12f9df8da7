/*
 * Offers two ways to save a number: into the device contacts through a system insert screen
 * prefilled with name and phone, or into the app's own store through MainUtil.onContactAdd. Both
 * paths, and close, dismiss the dialog. The title shows the signature when there is one and the
 * number otherwise.
 */
package net.nordevo.android.ui.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import net.nordevo.android.R;
import net.nordevo.android.util.MainUtil;

public class DialogSaveContact extends DialogFragment {

    private Window window;
    public String number;
    public String signature;
    public Context context;

    public DialogSaveContact() {
    }

    /**
     * Number, signature and context come only from this constructor and are not put in the
     * arguments, so onCreateView reads them straight from the fields.
     */
    @SuppressLint("ValidFragment")
    public DialogSaveContact(Context context, String number, String signature) {
        this.context = context;
        this.number = number;
        this.signature = signature;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.window = getDialog().getWindow();

        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getDialog().setContentView(R.layout.dialog_save_contact);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView textSignature = window.findViewById(R.id.textSignature);
        TextView textDesc = window.findViewById(R.id.textDesc);

        // With a null signature the number appears twice, as title and as description.
        if (signature != null) {
            textSignature.setText(signature);
        } else {
            textSignature.setText(number);
        }
        textDesc.setText(number);

        window.findViewById(R.id.btnMobile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_INSERT with the contacts content type opens the system editor for a new
                // contact; the NAME and PHONE extras prefill it, and a null signature is passed
                // through as the name.
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.NAME, signature);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
                context.startActivity(intent);

                dismiss();
            }
        });

        window.findViewById(R.id.btnNordeVo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainUtil.onContactAdd(context, number, signature, true);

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
