/*
 * Shows and edits the tags of the value passed as the "number" extra, talking to the server over
 * the shared socket's "Tags" event. On creation it registers the reply listener and emits a "get"
 * request carrying the stored access. A "get" reply fills the RecyclerView with a Tags adapter.
 * The send button serializes the adapter's tags into a "set" request. A "set" reply shows the
 * server's message and returns to NumberActivity with the same number. The listener is removed in
 * onDestroy.
 */
package net.nordevo.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.List;

import net.nordevo.android.ApplicationTC;
import net.nordevo.android.R;
import net.nordevo.android.ui.adapter.Tags;
import net.nordevo.android.util.PreferenceUtils;
import net.nordevo.android.util.item.ItemTag;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagsActivity extends BaseActivity {

    /**
     * Taken from the "number" extra; sent in both requests and handed back to NumberActivity when
     * leaving.
     */
    private String number;
    private RecyclerView recyclerView;
    private Socket socket;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tags);

        number = getIntent().getStringExtra("number");

        ApplicationTC app = (ApplicationTC) getApplication();
        socket = app.getSocket();
        // The listener is attached before the request is emitted, so the reply cannot arrive
        // unhandled.
        socket.on("Tags", new onReturnTags());
        socket.connect();

        try {
            JSONObject jsonObject = new JSONObject();
            // Request shape: {"access":<stored access>,"request":{"go":"get","number":<number>}}.
            jsonObject.put("access", PreferenceUtils.getAccess(this));

            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("go", "get")
                    .put("number", number);
            jsonObject.put("request", jsonRequest);
            socket.emit("Tags", jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        recyclerView = findViewById(R.id.recyclerView);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The adapter exists only after a "get" reply has been handled, so before that the
                // button sends nothing.
                if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof Tags) {

                    List<ItemTag> tags = ((Tags) recyclerView.getAdapter()).getTags();
                    JSONArray jsonArray = new JSONArray();
                    // A JSONException stops the loop, but the request is still sent with the tags
                    // added before the failure.
                    try {
                        for (ItemTag tag : tags) {
                            JSONObject object = new JSONObject();
                            object.put("id", tag.getId());
                            object.put("name", tag.getName());
                            object.put("selected", tag.isSelected());
                            jsonArray.put(object);
                            Log.e("Logs7", tag.getName());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("access", PreferenceUtils.getAccess(TagsActivity.this));

                        JSONObject jsonRequest = new JSONObject();
                        // The full list is sent, not just changes, e.g.
                        // "tags":[{"id":3,"name":"work","selected":true}].
                        jsonRequest.put("go", "set")
                                .put("number", number)
                                .put("tags", jsonArray);

                        jsonObject.put("request", jsonRequest);
                        socket.emit("Tags", jsonObject.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }


            }
        });

    }

    /**
     * Each "get" reply builds a fresh adapter, replacing any list shown before.
     */
    private void setAdapter(List<ItemTag> list) {

        Tags adapter = new Tags(this, list);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onBackPressed() {
        // Back does not simply close this screen: it reopens NumberActivity for the same number.
        finish();
        Intent intent = new Intent(this, NumberActivity.class);
        intent.putExtra("number", number);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (socket != null) {
            // The socket is shared beyond this activity, so its handler is detached here.
            socket.off("Tags");

        }
    }

    /**
     * Parses server replies for "Tags" and passes them to the main thread.
     */
    public class onReturnTags implements Emitter.Listener {
        @Override
        public void call(Object... args) {
            JSONObject jsonObject = new JSONObject();
            try {
                // If parsing fails, the empty object reaches callMain and is dropped by the "go"
                // check.
                jsonObject = new JSONObject((String) args[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONObject finalJson = jsonObject;
            // callMain touches views and starts activities, so it runs on the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {

                    try {
                        callMain(finalJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        public void callMain(JSONObject jsonObject) throws JSONException {
            // Replies without "go" are ignored.
            if (jsonObject.isNull("go"))
                return;

            // A "get" reply without "tags" falls to the else branch, fails the "set" test there,
            // and changes nothing.
            if (jsonObject.getString("go").equalsIgnoreCase("get") && !jsonObject.isNull("tags")) {

                List<ItemTag> list = new ArrayList<>();
                JSONArray jsonArray = jsonObject.getJSONArray("tags");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element must have "id", "name" and "selected"; a missing key throws,
                    // and the adapter is not replaced.
                    JSONObject object = jsonArray.getJSONObject(i);
                    list.add(new ItemTag(
                            object.getInt("id"),
                            object.getString("name"),
                            object.getBoolean("selected")
                    ));

                }

                setAdapter(list);

                Log.e("Tegs", " | " + jsonObject.getString("tags"));
            } else {
                if (jsonObject.getString("go").equalsIgnoreCase("set")) {
                    // A "set" reply must carry "message"; if it is missing, the exception is
                    // thrown before finishing, so the screen stays open.
                    Toast.makeText(TagsActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                    finish();

                    Intent intent = new Intent(TagsActivity.this, NumberActivity.class);
                    intent.putExtra("number", number);
                    startActivity(intent);

                }
            }

        }
    }
}
