/*
 * One button walks the user through the two permission stages in order. While any base permission
 * is missing it asks for those. Once they are all granted, it opens the overlay settings page for
 * this app. Both answers go to the activity through their request codes, not to this fragment.
 */
package net.nordevo.android.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import net.nordevo.android.R;
import net.nordevo.android.util.MainUtil;

/**
 * The permission step: asks for the base permissions, then opens the setting that lets the app
 * draw over other apps. The activity re-runs its checks on each answer.
 */
public class PermissionFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_permission, container, false);
        // Each tap handles only the first missing stage, and when everything is already granted a
        // tap does nothing.
        view.findViewById(R.id.btnPermissions).setOnClickListener(v -> {
            if (!MainUtil.canBasePermissions(getActivity())) {
                // The answer reaches the activity's onRequestPermissionsResult under
                // PERMISSIONS_REQUEST_CODE, because the request is made through the activity.
                ActivityCompat.requestPermissions(getActivity(), MainUtil.BASE_PERMISSIONS, MainUtil.PERMISSIONS_REQUEST_CODE);
            } else if (!MainUtil.checkPermissionOverlay(getActivity())) {
                // The "package:" URI opens this app's own entry on the overlay settings page. It
                // is started from the activity, so the result comes back to the activity's
                // onActivityResult with MANAGE_OVERLAY_REQUEST_CODE.
                getActivity().startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getActivity().getPackageName())), MainUtil.MANAGE_OVERLAY_REQUEST_CODE);
            }
        });
        return view;
    }
}
