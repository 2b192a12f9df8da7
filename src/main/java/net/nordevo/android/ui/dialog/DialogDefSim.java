/*
 * Shows a borderless full-screen dialog with two buttons. Each button places a direct call to one
 * stored number and tags the call intent with slot value 0 or 1 under many different extra keys,
 * so that whichever key a device's dialer reads can select the SIM. The number travels through the
 * fragment arguments: the two-argument constructor writes it, and onCreateView reads it back each
 * time the view is built. Both click handlers check the CALL_PHONE permission first and only show
 * a toast when it is missing; they never request it.
 */
package net.nordevo.android.ui.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import net.nordevo.android.R;

public class DialogDefSim extends DialogFragment
{
    /**
     * Set in onCreateView; the buttons are looked up through this window because the layout is
     * attached to the dialog, not inflated as the fragment's view.
     */
    private Window window;
    private String number;
    /**
     * Replaced by getActivity() in onCreateView, so the click handlers use the activity the
     * fragment is attached to rather than the one passed to the constructor.
     */
    private Activity act;


    /*===================================================================================
                                                    CONSTRUCTOR
     ===================================================================================*/

    public DialogDefSim() {}

    /**
     * The number is kept in the arguments too, so a dialog the system recreates has it.
     */
    @SuppressLint("ValidFragment")
    public DialogDefSim(Activity act, String number)
    {
        this.number = number;
        this.act = act;
        Bundle args = new Bundle();
        args.putString("number", number);
        setArguments(args);
    }


    /*===================================================================================
                                                    METHOD
     ===================================================================================*/

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup group, Bundle bundle)
    {
        // With the no-argument constructor the field starts null, so it is refilled here before
        // any handler can run.
        act = getActivity();
        // Requires arguments holding a "number" key, as the two-argument constructor sets them;
        // without any arguments getArguments() returns null here.
        number = getArguments().getString("number");
        window = getDialog().getWindow();
        // requestFeature must be called before setContentView below, since Android rejects feature
        // requests once content has been added.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getDialog().setContentView(R.layout.dialog_defsim);
        // A transparent window background lets only the layout's own shapes show instead of the
        // default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView btnClose = window.findViewById(R.id.btnClose);
        final LinearLayout btnSim1 = window.findViewById(R.id.btnSim1);
        final LinearLayout btnSim2 = window.findViewById(R.id.btnSim2);

        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnSim1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL without CALL_PHONE throws a SecurityException, so the handler stops
                // here with a toast and the dialog stays open.
                if (ActivityCompat.checkSelfPermission(act, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED)
                {
                    Toast.makeText(act,getResources().getString(R.string.string310),Toast.LENGTH_LONG).show();
                    return;
                }
                // Every key in this list receives the same slot value; a key the dialer does not
                // read has no effect.
                String[] simSlotName = {
                        "extra_asus_dial_use_dualsim",
                        "com.android.phone.extra.slot",
                        "slot",
                        "simslot",
                        "sim_slot",
                        "subscription",
                        "Subscription",
                        "phone",
                        "com.android.phone.DialingMode",
                        "simSlot",
                        "slot_id",
                        "simId",
                        "simnum",
                        "phone_type",
                        "slotId",
                        "slotIdx"
                };
                // Uri.fromParts encodes the number as the scheme-specific part, so characters such
                // as '#' are escaped rather than read as a fragment.
                Uri uri = Uri.fromParts("tel", number, null);
                Intent intent = new Intent(Intent.ACTION_CALL, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("com.android.phone.force.slot", true);
                intent.putExtra("Cdma_Supp", true);
                //Add all slots here, according to device.. (different device has different name for slots)
                for (String s : simSlotName)
                    intent.putExtra(s, 0); //0 or 1 according to sim.......
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    intent.putExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE", " here You have to get phone account handle list by using telecom manger for both sims:- using this method getCallCapablePhoneAccounts()");
                // The dialog is dismissed only after the call intent has been started; the
                // permission-failure path above keeps it open.
                act.startActivity(intent);
                dismiss();
            }
        });

        btnSim2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityCompat.checkSelfPermission(act, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED)
                {
                    Toast.makeText(act,getResources().getString(R.string.string310),Toast.LENGTH_LONG).show();
                    return;
                }
                String[] simSlotName = {
                        "extra_asus_dial_use_dualsim",
                        "com.android.phone.extra.slot",
                        "slot",
                        "simslot",
                        "sim_slot",
                        "subscription",
                        "Subscription",
                        "phone",
                        "com.android.phone.DialingMode",
                        "simSlot",
                        "slot_id",
                        "simId",
                        "simnum",
                        "phone_type",
                        "slotId",
                        "slotIdx"
                };
                Uri uri = Uri.fromParts("tel", number, null);
                Intent intent = new Intent(Intent.ACTION_CALL, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("com.android.phone.force.slot", true);
                intent.putExtra("Cdma_Supp", true);
                //Add all slots here, according to device.. (different device has different name for slots)
                for(String s : simSlotName)
                    intent.putExtra(s, 1); //0 or 1 according to sim.......
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    intent.putExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE", " here You have to get phone account handle list by using telecom manger for both sims:- using this method getCallCapablePhoneAccounts()");
                act.startActivity(intent);
                dismiss();
            }
        });

        // Returning null means the fragment supplies no view of its own; the dialog shows the
        // layout set with setContentView above.
        return null;
    }

}
