/*
 * Sends one "update" request over the app's shared socket and waits for the matching reply on the
 * "Other" event while the loader layout shows. updateListener handles the first such reply and
 * then unhooks itself. It either sends 405 straight away or records the time and shows
 * NoticeDialog, which sends 405 when it closes. onCreateView hooks the listener and onDestroyView
 * unhooks it, so the two calls must stay paired.
 */
package net.nordevo.android.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.socket.client.Socket;

import net.nordevo.android.ApplicationTC;
import net.nordevo.android.R;
import net.nordevo.android.network.JsonListener;
import net.nordevo.android.ui.dialog.DialogUpdate;
import net.nordevo.android.util.MainUtil;
import net.nordevo.android.util.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The step after login: asks the server for its notice to this app version, shows it in
 * DialogUpdate at most once a day, and sends 405 when there is none or once it is closed.
 */
public class UpdateFragment extends BaseFragment {

    /**
     * Seconds in a day, 86400, in the same unit as MainUtil.getUnixTime.
     */
    private static final long DAY = 60 * 60 * 24;

    /**
     * This is the app-wide socket from ApplicationTC, and other listeners also receive "Other"
     * replies on it.
     */
    private Socket socket;

    private final JsonListener updateListener = new JsonListener() {
        @Override
        public void onMainCall(JSONObject json) {
            // Replies for other requests, such as a spam report, are ignored. So is any reply
            // after the fragment is detached, when getActivity would be null.
            if (!"update".equals(json.optString("go")) || !isAdded())
                return;
            // Unhooking on the first matching reply keeps a repeated reply from showing a second
            // dialog or sending 405 twice.
            socket.off("Other", this);
            long now = MainUtil.getUnixTime();
            // With no notice, or when a notice was last shown less than a day ago, the step ends
            // at once. For example, last shown at 1000 and now 50000 gives 49000, which is under
            // 86400, so no dialog is shown.
            if (json.isNull("massage") || now - PreferenceUtils.getLastUpdateDialog(getActivity()) < DAY) {
                someEventListener.someEvent(405, null);
                return;
            }
            // The time is stored before the dialog is shown, so the one-day wait counts from now
            // even if the dialog is closed at once.
            PreferenceUtils.setLastUpdateDialog(getActivity(), now);
            new NoticeDialog(getActivity(), json, someEventListener).show(getActivity().getFragmentManager(), "dialog_update");
        }
    };

    /**
     * DialogUpdate that sends 405 once closed, however it is closed. Its URL button sends 405
     * first, so that the page opens over the main screen.
     */
    public static class NoticeDialog extends DialogUpdate {
        /**
         * Null once 405 has been sent, which keeps the event from being sent twice.
         */
        private onSomeEventListener listener;

        /**
         * A dialog built through this constructor has no listener and sends no event when it
         * closes.
         */
        public NoticeDialog() {
        }

        @SuppressLint("ValidFragment")
        public NoticeDialog(Activity act, JSONObject json, onSomeEventListener listener) {
            super(act, json);
            this.listener = listener;
        }

        @Override
        public void openWebPage(String url) {
            // The listener is cleared before the event is sent, so the onDismiss that follows when
            // the dialog closes does not send 405 again.
            onSomeEventListener next = listener;
            listener = null;
            if (next != null)
                next.someEvent(405, null);
            // The page is opened only after 405, so it starts on top of the main screen.
            super.openWebPage(url);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (listener != null)
                listener.someEvent(405, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every new view hooks the listener again; onDestroyView removes it, so the two calls
        // always come in pairs.
        socket = ApplicationTC.getInstance().getSocket();
        socket.on("Other", updateListener);
        socket.connect();
        try {
            JSONObject json = new JSONObject();
            json.put("access", PreferenceUtils.getAccess(getActivity()));
            // The request carries the stored access value and this app's package, version and SDK
            // level from MainUtil.getAppInfo.
            json.put("request", new JSONObject().put("go", "update").put("appInfo", MainUtil.getAppInfo()));
            socket.emit("Other", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The loader layout stays on screen until the reply leads to 405.
        return inflater.inflate(R.layout.fragment_loader, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After the view is gone a late reply is no longer handled, since updateListener is no
        // longer hooked.
        socket.off("Other", updateListener);
    }
}
