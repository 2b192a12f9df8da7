/*
 * Reads the saved contacts from DatabaseHandler on a background AsyncTask, sorts them by signature
 * and shows them in a list with an empty-state box. The first read starts in onCreateView; later
 * reads start whenever a "RELOAD_CONTACTS" local broadcast arrives. That receiver lives from
 * onCreateView to onDestroyView, and every read ends in setBlockContacts on the main thread, which
 * rebuilds the adapter.
 */
package net.nordevo.android.ui.fragment.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import net.nordevo.android.R;
import net.nordevo.android.handler.DatabaseHandler;
import net.nordevo.android.ui.adapter.Contacts;
import net.nordevo.android.util.item.ItemContact;

import org.json.JSONObject;

public class ContactFragment extends Fragment {

    private View view;
    private Activity act;
    private RecyclerView recyclerView;
    /**
     * Highest contact id already shown; while it is -1 the guard in doInBackground is bypassed and
     * the contacts are read.
     */
    private int lastId = -1;
    private final onReloadContacts reloadContacts = new onReloadContacts();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_contact, null);
        act = getActivity();
        // Registered for the view's life, so a reload sent while the screen is covered still lands.
        LocalBroadcastManager.getInstance(act).registerReceiver(reloadContacts, new IntentFilter("RELOAD_CONTACTS"));
        new onReset().execute();
        return view;
    }

    /**
     * Sorts the given list in place by signature and builds a fresh adapter each time rather than
     * updating the old one; an empty list shows box_none in its place.
     */
    private void setAdapter(List<ItemContact> list) {
        Collections.sort(list, (o1, o2) -> o1.getSignature().compareTo(o2.getSignature()));
        recyclerView.setAdapter(new Contacts(act, list));
        if (list.size() <= 0) {
            view.findViewById(R.id.box_none).setVisibility(View.VISIBLE);
            view.findViewById(R.id.recyclerView).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.recyclerView).setVisibility(View.VISIBLE);
            view.findViewById(R.id.box_none).setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the list view and sets its layout manager on each call, so it works on the first
     * load as well as on reloads.
     */
    public void setBlockContacts(List<ItemContact> list) {
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        setAdapter(list);
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.e("Log84856", "onResume");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(act).unregisterReceiver(reloadContacts);
    }

    private class onReset extends AsyncTask<Void, JSONObject, List<ItemContact>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<ItemContact> doInBackground(Void... voids) {
            // Runs off the main thread; a new handler is opened for each run.
            DatabaseHandler db = new DatabaseHandler(act);
            // Skips the read when the newest id in the database is not above the last id shown and
            // that id has been set.
            if (db.getLastContactsId() <= lastId && lastId != -1)
                return null;
            else
                return db.getContacts();
        }

        /**
         * Back on the main thread, so the list view can be touched here.
         */
        @Override
        protected void onPostExecute(List<ItemContact> result) {
            setBlockContacts(result);
            super.onPostExecute(result);
        }
    }

    private class onReloadContacts extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("Logs886", "RELOAD_CONTACTS");
            // Each broadcast starts a new task with a full read.
            new onReset().execute();
        }
    }
}
