/*
 * Shows the call history in a list that starts from the copy saved on file and is then refreshed
 * by an async database read through MainUtil. Fresh lists come back as an Otto CallHistoryUpdate
 * event, which replaces the adapter data, switches the empty-state box and stops the reload spin.
 * Two local broadcasts drive it: one asks for a new read, the other only redraws. The bus and both
 * receivers are live only between onResume and onPause, so each resume reads again to catch
 * changes sent while paused.
 */
package net.nordevo.android.ui.fragment.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import net.nordevo.android.R;
import net.nordevo.android.event.BusProvider;
import net.nordevo.android.event.CallHistoryUpdate;
import net.nordevo.android.ui.adapter.Calls;
import net.nordevo.android.util.FilesUtils;
import net.nordevo.android.util.MainUtil;

public class CallFragment extends Fragment {

    /**
     * Broadcast action that only redraws the current adapter data and stops the spin, without
     * reading again.
     */
    public static final String RELOAD_INFO = "RELOAD_INFO";
    /**
     * Broadcast action that starts a new database read, whose result arrives through
     * onCallHistoryUpdate.
     */
    public static final String RECEIVER_INTENT_FILTER = "nordevo_call_log_receiver";
    public static final String RECEIVER_ARG_CALL_LOG_CHANGE = "receiver_arg_call_log_change";

    private View view;

    private Calls callAdapter;
    private Activity act;

    private RecyclerView recyclerView;
    private AppCompatImageView imgReload;

    /**
     * Only starts the read; the list itself is delivered later by the bus event, not by this
     * receiver.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MainUtil.getAllCallLogsFromDataBaseAsync();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_call, null);
        act = getActivity();

        // The bus is not yet registered here, so the list shown first is the file copy; onResume
        // starts another read once onCallHistoryUpdate is subscribed.
        MainUtil.getAllCallLogsFromDataBaseAsync();

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        callAdapter = new Calls(act, FilesUtils.loadCallLogsFromFile());
        recyclerView.setAdapter(callAdapter);

        imgReload = view.findViewById(R.id.imgReload);

        // Because of setFillAfter, the rotation stays applied until onCallHistoryUpdate,
        // onReloadInfo or onResume clears it.
        view.findViewById(R.id.btnReload).setOnClickListener(view -> {
            Animation rotation = AnimationUtils.loadAnimation(act, R.anim.rotate);
            rotation.setFillAfter(true);
            imgReload.startAnimation(rotation);
            MainUtil.getAllCallLogsFromDataBaseAsync();
        });

        checkCallList();

        return view;
    }

    /**
     * Shows box_none instead of the list when the adapter is empty, e.g. 0 items hides
     * recyclerView and 3 items shows it; called after the first load and after each update.
     */
    private void checkCallList() {
        if (callAdapter.getItemCount() < 1) {
            view.findViewById(R.id.box_none).setVisibility(View.VISIBLE);
            view.findViewById(R.id.recyclerView).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.recyclerView).setVisibility(View.VISIBLE);
            view.findViewById(R.id.box_none).setVisibility(View.GONE);
        }
    }

    /**
     * Runs only while registered on the bus (onResume to onPause); the new list replaces the old
     * one entirely, then the empty box and spin are brought in line with it.
     */
    @Subscribe
    public void onCallHistoryUpdate(CallHistoryUpdate callHistoryUpdate) {

        Log.e("onCallHistoryUpdate", "getList | " + callHistoryUpdate.getCalls().size());

        callAdapter.setList(callHistoryUpdate.getCalls());
        callAdapter.notifyDataChanged();

        checkCallList();

        imgReload.clearAnimation();
    }

    @Override
    public void onResume() {
        // Pairs with the removals in onPause, so broadcasts are handled only while the screen is
        // in front.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, new IntentFilter(RECEIVER_INTENT_FILTER));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(onReloadInfo, new IntentFilter(RELOAD_INFO));
        super.onResume();
        BusProvider.getInstance().register(this);
        // Reads on each resume so that updates posted while the bus was unregistered are not lost.
        MainUtil.getAllCallLogsFromDataBaseAsync();
        imgReload.clearAnimation();
        Log.e(CallFragment.class.getSimpleName(), "onResume");
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(onReloadInfo);
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onDestroy() {
        // Repeats the removals done in onPause for both receivers.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(onReloadInfo);
        super.onDestroy();
    }

    /**
     * Redraws from data the adapter already holds; no read is started here.
     */
    private BroadcastReceiver onReloadInfo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            callAdapter.notifyDataChanged();
            imgReload.clearAnimation();
        }
    };
}
