/*
 * Shows one phone number's details: display name, operator and region lines, a star rating, a
 * note, spam state and server tags. On creation it fills the screen from the local database and
 * MainUtil.getContact, then emits a "Search" request on the application's shared socket. The reply
 * reaches the static onReturnSearch listener, which rebuilds the tag labels on the main thread. A
 * "RELOAD_INFO" local broadcast makes the screen re-read the database and closes the loading
 * dialog, which is shown only when no cached record existed. Because BaseActivity finishes this
 * activity whenever it starts another, opening the tags screen closes it.
 */
package net.nordevo.android.ui.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvelin.autolabel.library.AutoLabelUI;
import com.dorvelin.autolabel.library.AutoLabelUISettings;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import net.nordevo.android.ApplicationTC;
import net.nordevo.android.R;
import net.nordevo.android.handler.DatabaseHandler;
import net.nordevo.android.ui.dialog.DialogDefSim;
import net.nordevo.android.ui.dialog.DialogFeedback;
import net.nordevo.android.ui.dialog.DialogNote;
import net.nordevo.android.ui.dialog.DialogOtherInfo;
import net.nordevo.android.ui.dialog.DialogRate;
import net.nordevo.android.ui.dialog.DialogRename;
import net.nordevo.android.ui.dialog.DialogSaveContact;
import net.nordevo.android.util.MainUtil;
import net.nordevo.android.util.PreferenceUtils;
import net.nordevo.android.util.item.ItemNumber;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")

public class NumberActivity extends BaseActivity {

    private ApplicationTC app;
    /**
     * Set once from the intent in onCreate and used as the key for every database lookup, dialog
     * and socket request.
     */
    private String number;
    /**
     * Chosen by onLoadInfo; passed to the save-contact dialog and stored with the number when it
     * is marked as spam.
     */
    private String signature = null;
    private Socket socket;
    private DatabaseHandler db;
    private int backId;
    /**
     * Static so the static onReturnSearch listener can reach it; it refers to the view of the most
     * recently created screen.
     */
    private static AutoLabelUI boxTags;
    /**
     * Shown only while no cached record exists; closed by the reload receiver or in onDestroy.
     */
    private ProgressDialog dialogLoader;
    /* Один экземпляр слушателя, чтобы его можно было снять в onDestroy */
    private final onReturnSearch searchListener = new onReturnSearch();
    private final onReloadInfo reloadInfo = new onReloadInfo();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number);
        dialogLoader = new ProgressDialog(this);
        dialogLoader.setMessage(getResources().getString(R.string.string208));
        dialogLoader.setCancelable(false);
        /* Получаем экстра интента */
        app = (ApplicationTC) getApplication();
        socket = app.getSocket();
        socket.on("Search", searchListener);
        // Like the listener, the receiver lives from here to onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(reloadInfo, new IntentFilter("RELOAD_INFO"));
        // off with only an event name drops every listener for that event on the shared socket,
        // not just listeners added here.
        socket.off("connect_error");
        socket.off("connect_timeout");
        db = new DatabaseHandler(this);
        Intent intent = getIntent();
        // backId falls back to 100 when the extra is missing.
        backId = intent.getIntExtra("backId", 100);
        number = intent.getStringExtra("number");

        /* Тэги */
        boxTags = findViewById(R.id.boxTags);
        AutoLabelUISettings mAutoLabelUISettings = new AutoLabelUISettings.Builder()
                .withIconCross(R.drawable.cross)
                .withBackgroundResource(R.drawable.bg_tags)
                .withLabelsClickables(true)
                .withShowCross(false)
                .withLabelPadding(R.dimen.tagsPadding)
                .withTextColor(R.color.tagColor)
                .withTextSize(R.dimen.label_title_size)
                .build();
        boxTags.setSettings(mAutoLabelUISettings);

        // The first label comes from string319. A RuntimeException from addLabel is swallowed so
        // the screen still opens.
        try {
            boxTags.addLabel(this.getResources().getString(R.string.string319));
        } catch (RuntimeException e) {
        }
        /* Обработчик нажатия на добавление тэга */
        boxTags.setOnLabelClickListener(new AutoLabelUI.OnLabelClickListener() {
            @Override
            public void onClickLabel(View v) {
                Log.e("Test155", "dasdasdsadsad");
                // Any label, including the initial one and the trailing plus label, opens
                // TagsActivity; through BaseActivity this also finishes this screen.
                Intent intent = new Intent(NumberActivity.this, TagsActivity.class);
                intent.putExtra("number", number);
                startActivity(intent);
            }
        });
        // With editNote set, the note dialog opens at once, without the premium check that the
        // note button applies.
        if (intent.getBooleanExtra("editNote", false)) {
            new DialogNote(this, number).show(getFragmentManager(), "dialog_note");
        }
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ImageView btnCall = findViewById(R.id.btnCall);
        ImageView btnSms = findViewById(R.id.btnSms);
        LinearLayout btnMore = findViewById(R.id.btnMore);
        LinearLayout btnNote = findViewById(R.id.btnNote);
        LinearLayout btnSpam = findViewById(R.id.btnSpam);
        LinearLayout btnSave = findViewById(R.id.btnSave);
        LinearLayout btnRate = findViewById(R.id.btnRate);
        ImageView btnRename = findViewById(R.id.btnRename);
        LinearLayout btnSpamsend = findViewById(R.id.btnSpamsend);

        /* рейт */
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogRate(NumberActivity.this, number).show(getFragmentManager(), "dialog_rate");
            }
        });

        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogOtherInfo(NumberActivity.this, number).show(getFragmentManager(), "dialog_other_info");
            }
        });
        /* Обработчик для звонков */
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainUtil.onCall(NumberActivity.this, number);
            }
        });
        btnCall.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press opens DialogDefSim instead of calling directly.
                new DialogDefSim(NumberActivity.this, number).show(getFragmentManager(), "dialog_defsim");
                return true;
            }
        });
        btnSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainUtil.onSendSms(NumberActivity.this, number);
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogSaveContact(NumberActivity.this, number, signature).show(getFragmentManager(), "dialog_save_contact");
            }
        });
        btnRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogRename(NumberActivity.this, number).show(getFragmentManager(), "dialog_rename");
            }
        });
        btnNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notes require premium; other users only get a toast.
                if (PreferenceUtils.onPremium(NumberActivity.this)) {
                    new DialogNote(NumberActivity.this, number).show(getFragmentManager(), "dialog_note");
                } else {
                    Toast.makeText(NumberActivity.this, getResources().getString(R.string.string320), Toast.LENGTH_LONG).show();
                }
            }
        });
        btnSpam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the spam mark. It then broadcasts RELOAD_SPAM for other receivers and
                // refreshes this screen's own spam label.
                if (db.isSpam(number)) {
                    db.removeSpam(number);
                } else {
                    db.addSpam(number, signature);
                }
                LocalBroadcastManager.getInstance(NumberActivity.this).sendBroadcast(new Intent("RELOAD_SPAM"));
                onReloadSpam();
            }
        });
        btnSpamsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainUtil.onSpamsend(NumberActivity.this, number);
            }
        });
        ItemNumber info = db.getNumber(number);
        String contact = MainUtil.getContact(this, number);
        // With no cached record, the loader stays up until a RELOAD_INFO broadcast arrives.
        if (info == null) {
            dialogLoader.show();
        }

        // connect returns without waiting; the Socket.IO client buffers the emit below until the
        // connection opens.
        socket.connect();
        try {
            JSONObject json = new JSONObject();
            json.put("access", PreferenceUtils.getAccess(this));
            json.put("request", new JSONObject()
                    .put("type", 560)
                    .put("number", number)
                    .put("contact", contact));

            socket.emit("Search", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Draws from the cache right away; in this class the Search reply only updates the tags.
        onLoadInfo();
        // Users without premium get the feedback dialog when onFeedback allows it.
        if (!PreferenceUtils.onPremium(this) && PreferenceUtils.onFeedback(this)) {
            new DialogFeedback(this).show(getFragmentManager(), "dialog_feeback");
        }
    }

    /**
     * Re-reads the database and contacts on every call, so it serves both the first draw and each
     * RELOAD_INFO refresh.
     */
    public void onLoadInfo() {

        ItemNumber info = db.getNumber(number);
        String contact = MainUtil.getContact(this, number);

        TextView textSignature = findViewById(R.id.textSignature);
        TextView textLine1 = findViewById(R.id.textLine1);
        TextView textLine2 = findViewById(R.id.textLine2);

        // Name priority is contact name, then cached signature, then the bare number; signature
        // keeps the chosen value for the save and spam buttons.
        if (contact != null) {
            textSignature.setText(contact);
            signature = contact;
        } else {
            if (info != null && info.getSignature() != null) {
                signature = info.getSignature();
            } else {
                signature = number;
            }
            textSignature.setText(signature);
        }

        // The operator is appended only when it is longer than two characters. With "ABC" the line
        // reads the number plus " - ABC"; with "AB" it shows the number alone.
        if (info != null && info.getOperator() != null && info.getOperator().length() > 2) {
            textLine1.setText(number + " - " + info.getOperator());
        } else {
            textLine1.setText(number);
        }

        // Region follows the same length rule and falls back to string321.
        if (info != null && info.getRegion() != null && info.getRegion().length() > 2) {
            textLine2.setText(info.getRegion());
        } else {
            textLine2.setText(this.getResources().getString(R.string.string321));
        }

        RatingBar rating = findViewById(R.id.ratingBar1);
        // The rating bar's drawable layers are tinted by index: 2 for full stars, 1 for partial
        // stars and 0 for empty stars.
        LayerDrawable stars = (LayerDrawable) rating.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(this.getResources().getColor(R.color.starFullySelected), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(this.getResources().getColor(R.color.starPartiallySelected), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(this.getResources().getColor(R.color.starNotSelected2), PorterDuff.Mode.SRC_ATOP);

        // Without a record, the rating keeps whatever value it already shows.
        if (info != null)
            rating.setRating(info.getRate());
        onReloadNote();
        onReloadSpam();
    }

    public void onReloadNote() {
        TextView textNote = findViewById(R.id.textNote);
        // Hidden first so a deleted note does not stay on screen; shown again only when the
        // database returns a note.
        textNote.setVisibility(View.GONE);
        String note = db.getNotes(number);
        if (note != null) {
            textNote.setText(note);
            textNote.setVisibility(View.VISIBLE);
        }
    }

    public void onReloadSpam() {
        // Runs after each spam toggle and on every info load, so the label tracks the database.
        if (db.isSpam(number))
            ((TextView) findViewById(R.id.textSpam)).setText(this.getResources().getString(R.string.string322));
        else
            ((TextView) findViewById(R.id.textSpam)).setText(this.getResources().getString(R.string.string323));
    }

    public void onResume() {
        super.onResume();
    }

    public void onDestroy() {
        // Removes only this screen's Search listener and receiver from the shared socket and
        // broadcast manager. The loader is dismissed so its window does not outlive the activity.
        super.onDestroy();
        if (socket != null)
            socket.off("Search", searchListener);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reloadInfo);
        dialogLoader.dismiss();
    }

    /**
     * Handles RELOAD_INFO by redrawing from the database and closing the loader; exceptions from
     * dismiss are ignored.
     */
    private class onReloadInfo extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onLoadInfo();
            try {
                if (dialogLoader != null && dialogLoader.isShowing())
                    dialogLoader.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Listener for Search replies; it is static and works only through the static boxTags.
     */
    public static class onReturnSearch implements Emitter.Listener {
        @Override
        public void call(Object... args) {
            final JSONObject json;
            try {
                // The first argument must be a JSON string; a parse failure is logged and the
                // reply is dropped.
                json = new JSONObject((String) args[0]);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // Socket callbacks arrive off the main thread, so label changes are posted to the main
            // looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        callMain(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        public void callMain(JSONObject json) throws JSONException {
            // Without a non-null tags key, the labels stay as they were. Otherwise they are
            // rebuilt: an entry with name "work" and value 3 becomes "work | 3", and a plus label
            // padded with figure spaces is added last.
            if (!json.isNull("tags")) {
                boxTags.clear();
                JSONArray jsonArray = json.getJSONArray("tags");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    boxTags.addLabel(object.getString("name") + " | " + object.getInt("value"));
                }
                boxTags.addLabel("\u2007+\u2007");
                Log.e("Tegs", " | " + json.getString("tags"));
            }
        }
    }
}
