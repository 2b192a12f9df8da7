/*
 * Asks the user to confirm removing a call; the remove button reports true to the listener given
 * to the constructor and then closes the dialog, while the close button only closes it.
 */
package net.nordevo.android.ui.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import net.nordevo.android.R;

public class DialogRemoveCall extends DialogFragment {

    private Window window;
    private Context context;
    private String number;
    private DialogRemoveCall.OnClickListener onClickListener = null;

    /**
     * Callback for the remove button; this dialog only ever calls it with true.
     */
    @FunctionalInterface
    public interface OnClickListener {
        void onClick(boolean nordeVo);
    }

    public DialogRemoveCall() {
    }

    /**
     * The listener is held only in a field, so a dialog recreated through the no-argument
     * constructor has none and its remove button just closes.
     */
    @SuppressLint("ValidFragment")
    public DialogRemoveCall(Context context, DialogRemoveCall.OnClickListener onClickListener) {
        this.context = context;
        this.onClickListener = onClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.window = getDialog().getWindow();

        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getDialog().setContentView(R.layout.dialog_remove_call);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        window.findViewById(R.id.btnRemove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check covers dialogs built without a listener; the dialog is dismissed
                // either way.
                if (onClickListener != null)
                    onClickListener.onClick(true);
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
