/*
 * Shows an action menu for one phone number: a header with its display name and rating, then
 * buttons to call, text, copy, save as a contact, add a note, rate and toggle spam. The display
 * name prefers the device contact name from MainUtil.getContact and falls back to the signature
 * stored in the database. Several buttons open another dialog through the activity's fragment
 * manager and then dismiss this one; call, SMS and copy leave it open. The spam toggle writes to
 * the database and sends a "RELOAD_SPAM" local broadcast. The activity, number and database come
 * only from the constructor.
 */
package net.nordevo.android.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.nordevo.android.R;
import net.nordevo.android.handler.DatabaseHandler;
import net.nordevo.android.util.MainUtil;
import net.nordevo.android.util.PreferenceUtils;
import net.nordevo.android.util.item.ItemNumber;

public class DialogNumberUtils extends DialogFragment
{
    private Window window;
    /**
     * signature stays null when there is neither a contact name nor a stored signature, and is
     * passed on as null to DialogSaveContact and addSpam.
     */
    public String number, signature;
    public Activity act;
    private DatabaseHandler db;


    /*===================================================================================
                                                    CONSTRUCTOR
     ===================================================================================*/

    public DialogNumberUtils() {}

    @SuppressLint("ValidFragment")
    public DialogNumberUtils(Activity act, String number)
    {
        this.number = number;
        this.act = act;
        this.db = new DatabaseHandler(act);
    }


    /*===================================================================================
                                                    METHOD
     ===================================================================================*/

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup group, Bundle bundle)
    {
        // Feature request must come before setContentView on the next lines.
        window = getDialog().getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getDialog().setContentView(R.layout.dialog_numberutils);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The code treats a null item as a number with no database entry; the rating and the
        // stored signature are then skipped.
        ItemNumber item = db.getNumber(number);
        String contact = MainUtil.getContact(act, number);
        TextView textSignature = window.findViewById(R.id.textSignature);
        TextView textDesc = window.findViewById(R.id.textDesc);

        // Contact name wins over the stored signature. With no contact and a stored signature, the
        // signature is shown; with neither, setText(null) leaves the header empty.
        if(contact != null)
            signature = contact;
        else if(item != null && item.getSignature() != null)
            signature = item.getSignature();

        textSignature.setText(signature);
        textDesc.setText(number);

        RatingBar bar = window.findViewById(R.id.ratingBar1);
        // The cast and indices assume the bar's progress drawable is a LayerDrawable with at least
        // three layers; layer 2 is tinted as filled, 1 as partial and 0 as empty.
        LayerDrawable layerDrawable = (LayerDrawable) bar.getProgressDrawable();
        layerDrawable.getDrawable(2).setColorFilter(getResources().getColor(R.color.starFullySelected), PorterDuff.Mode.SRC_ATOP);
        layerDrawable.getDrawable(1).setColorFilter(getResources().getColor(R.color.starPartiallySelected), PorterDuff.Mode.SRC_ATOP);
        layerDrawable.getDrawable(0).setColorFilter(getResources().getColor(R.color.starNotSelected2), PorterDuff.Mode.SRC_ATOP);
        // Without a database item, the bar keeps the rating set in the layout.
        if(item != null)
            bar.setRating(item.getRate());


        /*===============================================================================
                                                ACTION
         ===============================================================================*/

        window.findViewById(R.id.btnCall).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MainUtil.onCall(act, number);
            }
        });

        // Returning true consumes the long press, so the click handler does not also start a call.
        window.findViewById(R.id.btnCall).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DialogDefSim dialog = new DialogDefSim(act, number);
                dialog.show(act.getFragmentManager(), "dialog_defsim");
                return true;
            }
        });

        window.findViewById(R.id.btnSms).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MainUtil.onSendSms(act, number);
            }
        });

        window.findViewById(R.id.btnSave).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new dialog is shown before this one is dismissed, and it receives the
                // signature resolved above, which may be null.
                DialogSaveContact dialog = new DialogSaveContact(act, number, signature);
                dialog.show(act.getFragmentManager(), "dialog_save_contact");
                dismiss();
            }
        });

        window.findViewById(R.id.btnNote).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-premium users get a toast, and this dialog stays open.
                if(PreferenceUtils.onPremium(act)) {
                    DialogNote dialog = new DialogNote(act, number);
                    dialog.show(act.getFragmentManager(), "dialog_note");
                    dismiss();
                }
                else
                    Toast.makeText(act, getResources().getString(R.string.string307), Toast.LENGTH_LONG).show();
            }
        });

        window.findViewById(R.id.btnSpam).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the state: a number already marked as spam is unmarked, otherwise it is
                // added with the current signature.
                if(db.isSpam(number))
                    db.removeSpam(number);
                else
                    db.addSpam(number,signature);
                Intent localIntent = new Intent("RELOAD_SPAM");
                LocalBroadcastManager.getInstance(act).sendBroadcast(localIntent);
                dismiss();
            }
        });

        // The label is set once from the state at build time; the spam button dismisses the
        // dialog, so this instance never shows a changed state.
        if(db.isSpam(number))
            ((TextView)window.findViewById(R.id.textSpam)).setText(getResources().getString(R.string.string308));
        else
            ((TextView)window.findViewById(R.id.textSpam)).setText(getResources().getString(R.string.string309));

        window.findViewById(R.id.btnRate).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogRate dialog = new DialogRate(act, number);
                dialog.show(act.getFragmentManager(), "dialog_rate");
                dismiss();
            }
        });

        window.findViewById(R.id.btnCopy).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MainUtil.copyText(act,number);
            }
        });

        window.findViewById(R.id.btnClose).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The content comes from the dialog's setContentView, so no fragment view is returned.
        return null;
    }

}
