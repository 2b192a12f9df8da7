/*
 * Asks a server, over the app-wide Socket.IO connection, for other signatures recorded for a
 * number and lists them. It takes the shared socket from ApplicationTC and replaces this dialog's
 * handlers for "connect_error", "connect_timeout" and "OtherInfo". It then connects if needed and
 * emits an "OtherInfo" request with the stored access value and the number. Each socket callback
 * posts its view update to the main looper. An error with code 510 reveals a button that opens
 * PaymentActivity; other errors only show their message. onDetach removes the error and timeout
 * handlers but leaves the "OtherInfo" one.
 */
package net.nordevo.android.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import net.nordevo.android.ApplicationTC;
import net.nordevo.android.R;
import net.nordevo.android.network.JsonListener;
import net.nordevo.android.ui.activity.PaymentActivity;
import net.nordevo.android.util.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogOtherInfo extends DialogFragment
{
    private Window window;
    public Activity act;
    public String number;
    /**
     * The socket is shared through the application, and socket.off(event) removes every listener
     * for that event, not just this dialog's.
     */
    private Socket socket;


    /*===================================================================================
                                                    CONSTRUCTOR
     ===================================================================================*/

    public DialogOtherInfo() {}

    @SuppressLint("ValidFragment")
    public DialogOtherInfo(Activity act, String number)
    {
        this.act = act;
        this.number = number;
    }


    /*===================================================================================
                                                    METHOD
     ===================================================================================*/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle)
    {
        window = getDialog().getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getDialog().setContentView(R.layout.dialog_other_info);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final TextView textMain = window.findViewById(R.id.textMain);
        final LinearLayout boxMain = window.findViewById(R.id.boxMain);
        final Button btnBuys = window.findViewById(R.id.btnBuys);
        // The buy button stays hidden unless a reply carries error code 510.
        btnBuys.setVisibility(View.GONE);

        window.findViewById(R.id.btnClose).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        // act comes from the constructor, and the cast requires the application class to be
        // ApplicationTC.
        socket = ((ApplicationTC)act.getApplication()).getSocket();

        /*======================================
                    CONNECTION ERROR
         ======================================*/

        socket.off("connect_error");
        // Calling off before on keeps repeated openings of the dialog from stacking several
        // handlers on the shared socket.
        socket.on("connect_error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Disconnects and removes this listener so it runs once; the message string is set
                // on the main thread.
                socket.disconnect();
                socket.off("connect_error");
                // Views may only be changed on the UI thread, so the update is posted to the main
                // looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        textMain.setText(getResources().getString(R.string.string305));
                    }
                });
            }
        });


        /*======================================
                    CONNECTION TIMEOUT
         ======================================*/

        socket.off("connect_timeout");
        socket.on("connect_timeout", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Same one-shot pattern as the error handler, with a different message string.
                socket.disconnect();
                socket.off("connect_timeout");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        textMain.setText(getResources().getString(R.string.string306));
                    }
                });
            }
        });


        /*======================================
                            MAIN
         ======================================*/

        socket.off("OtherInfo");
        // JsonListener passes this handler the reply as a JSONObject.
        socket.on("OtherInfo", new JsonListener() {
            @Override
            public void onCall(final JSONObject json) throws JSONException {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Hidden again on each reply, so a later reply without code 510 does
                            // not leave the button visible.
                            btnBuys.setVisibility(View.GONE);
                            // A "signatures" key takes precedence over "error"; a reply with
                            // neither leaves the text unchanged.
                            if(!json.isNull("signatures"))
                            {
                                JSONArray jsonArray = json.getJSONArray("signatures");
                                String result = "";
                                int count = 0;
                                for(int i = 0; i < jsonArray.length(); i++)
                                {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // count always equals i + 1, so two entries "a" and "b" give
                                    // "1) a\n2) b\n".
                                    result+= (++count)+") "+jsonObject.getString("signature")+"\n";
                                }
                                textMain.setText(result);
                            }
                            else if(!json.isNull("error"))
                            {
                                JSONObject error = json.getJSONObject("error");
                                if(error.getInt("code") == 510)
                                {
                                    textMain.setText(error.getString("message"));
                                    textMain.setGravity(Gravity.CENTER);
                                    // setPadding takes raw pixels, so the 38 is not scaled by
                                    // screen density.
                                    boxMain.setPadding(0,0,0, 38);
                                    btnBuys.setVisibility(View.VISIBLE);
                                    btnBuys.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startActivity(new Intent(act, PaymentActivity.class));
                                        }
                                    });
                                }
                                else
                                    textMain.setText(error.getString("message"));
                            }
                        } catch (JSONException ex) {ex.printStackTrace();}
                    }
                });
            }
        });


        /*======================================
                            MAIN
         ======================================*/

        if(!socket.connected())
            socket.connect();

        // The request is emitted as a JSON string shaped {"access": ..., "request": {"number":
        // ...}} right after connect is called.
        try {
            JSONObject request = new JSONObject();
            request.put("access", PreferenceUtils.getAccess(act));
            request.put("request", new JSONObject().put("number", number));
            socket.emit("OtherInfo", request.toString());
        } catch (JSONException e) {e.printStackTrace();}

        // No fragment view is returned; the layout was set on the dialog with setContentView.
        return null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        socket.off("connect_error");
        socket.off("connect_timeout");
    }

}
