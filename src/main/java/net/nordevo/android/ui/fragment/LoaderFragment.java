/*
 * Inflates the spinner layout and does nothing else.
 */
package net.nordevo.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.nordevo.android.R;

/**
 * The spinner that stays under each start step while it waits.
 */
public class LoaderFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_loader, container, false);
    }
}
