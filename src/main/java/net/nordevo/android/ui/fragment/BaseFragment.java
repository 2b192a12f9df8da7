/*
 * Gives every start step one way to report to its host activity. onAttach picks up the activity as
 * the listener when it implements onSomeEventListener. Subclasses then call someEvent with an
 * event id.
 */
package net.nordevo.android.ui.fragment;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Base of the start steps. Each step tells its activity what happened through someEvent: 0
 * closes, 101, 102 and 808 re-run the checks, 405 opens the main screen.
 */
public class BaseFragment extends Fragment {

    public interface onSomeEventListener {
        void someEvent(int eventId, Object object);
    }

    /**
     * Null when the host activity does not implement the interface. Subclasses call it without a
     * null check, so their host must implement it.
     */
    protected onSomeEventListener someEventListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so the listener is set before any click handler can
        // fire.
        if (context instanceof onSomeEventListener)
            someEventListener = (onSomeEventListener) context;
    }
}
