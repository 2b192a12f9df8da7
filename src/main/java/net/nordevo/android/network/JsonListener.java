/*
 * Adapts socket.io emitter events to JSON callbacks. call parses the first argument as a
 * JSONObject and passes it to onCall on the emitting thread, then posts a second parse to the main
 * looper for onMainCall. Subclasses override whichever hook they need, since both do nothing here.
 */
package net.nordevo.android.network;

import android.os.Handler;
import android.os.Looper;

import io.socket.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonListener implements Emitter.Listener {

    public JsonListener() {
    }

    public void onCall(final JSONObject object) throws JSONException {

    }

    public void onMainCall(final JSONObject object) throws  JSONException {

    }

    @Override
    public void call(final Object... args) {
        try {
            JSONObject json = new JSONObject(String.valueOf(args[0]));
            onCall(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The payload is parsed again on the main thread, so each hook gets its own JSONObject,
        // and a parse failure above does not stop this post.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(String.valueOf(args[0]));
                    onMainCall(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
