/*
 * Shows the policy text and turns the user's choice into an event for the host activity. Accepting
 * writes the consent to preferences before reporting, and declining writes nothing. The host must
 * implement onSomeEventListener, since the listener is used without a null check.
 */
package net.nordevo.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.nordevo.android.R;
import net.nordevo.android.ui.activity.WebActivity;
import net.nordevo.android.util.PreferenceUtils;

/**
 * The policy step: the link opens the policy in WebActivity, accept stores the consent and sends
 * 101, decline sends 0.
 */
public class PoliciesFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_policies, container, false);

        // WebActivity gets its title and address from string resources, passed as extras under its
        // own keys.
        view.findViewById(R.id.textLink).setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra(WebActivity.TITLE_KEY, getString(R.string.policies_title));
            intent.putExtra(WebActivity.URL_KEY, getString(R.string.policies_url));
            startActivity(intent);
        });
        view.findViewById(R.id.btnAccept).setOnClickListener(v -> {
            // The consent is stored before the event is sent, so the checks that 101 starts
            // already see it.
            PreferenceUtils.setPolicies(getActivity(), true);
            someEventListener.someEvent(101, null);
        });
        // Declining stores nothing, so the consent stays unset.
        view.findViewById(R.id.btnDecline).setOnClickListener(v -> someEventListener.someEvent(0, null));
        return view;
    }
}
