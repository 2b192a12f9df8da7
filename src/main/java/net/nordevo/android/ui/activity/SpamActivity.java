/*
 * Lists spam entries from the local database and refreshes them when a local RELOAD_SPAM broadcast
 * arrives. onCreate first tries to end the ongoing call through TelephonyManager's hidden
 * getITelephony by reflection, then builds the list. setBlockHistory rebuilds the adapter from
 * db.getSpams, and the onReload receiver calls it for each broadcast until onDestroy unregisters
 * it.
 */
package net.nordevo.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.util.List;

import net.nordevo.android.R;
import net.nordevo.android.handler.DatabaseHandler;
import net.nordevo.android.ui.adapter.Spams;
import net.nordevo.android.util.item.ItemSpam;

public class SpamActivity extends BaseActivity {

    private DatabaseHandler db;
    private RecyclerView recyclerView;
    private Spams spams;
    /**
     * The sentinel -1 makes the first setBlockHistory call always load the list.
     */
    private int lastId = -1;
    private final onReload reload = new onReload();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spam);

        recyclerView = findViewById(R.id.recyclerView);
        db = new DatabaseHandler(this);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // ends the current call through the hidden ITelephony interface
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Any exception from the reflective lookup or invoke is printed and ignored, so the screen
        // still loads when the hidden method is unavailable.
        try {
            Method method = telephonyManager.getClass().getDeclaredMethod("getITelephony");
            method.setAccessible(true);
            ITelephony telephonyService = (ITelephony) method.invoke(telephonyManager);
            ITelephony.class.getMethod("endCall").invoke(telephonyService);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        setBlockHistory();
        // The receiver is registered with the local manager, so only broadcasts sent within this
        // app reach it. It is released in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(reload,
                new IntentFilter("RELOAD_SPAM"));
    }

    /**
     * An empty list swaps the RecyclerView for the box_none placeholder; a non-empty list does the
     * reverse.
     */
    private void setAdapter(List<ItemSpam> list) {
        spams = new Spams(SpamActivity.this, list);
        recyclerView.setAdapter(spams);
        if (list.size() <= 0){
            findViewById(R.id.box_none).setVisibility(View.VISIBLE);
            findViewById(R.id.recyclerView).setVisibility(View.GONE);
        }else {
            findViewById(R.id.recyclerView).setVisibility(View.VISIBLE);
            findViewById(R.id.box_none).setVisibility(View.GONE);
        }
    }

    /**
     * Reloads when the database's last call id is above lastId, or on the first load while lastId
     * is still -1.
     */
    public void setBlockHistory() {
        int dbLastId = db.getLastCallId();
        if (dbLastId > lastId || lastId == -1) {
            recyclerView = findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            setAdapter(db.getSpams());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reload);
    }

    /**
     * Receiver for RELOAD_SPAM that rebuilds the list on each broadcast.
     */
    private class onReload extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            setBlockHistory();
        }
    }
}
