/*
 * Builds the four tab fragments once into a TabMenu and makes one button for each. showTab swaps
 * the chosen fragment into the container and marks the buttons. The button at index i always
 * belongs to page i, because both are filled in the same order. The activity also starts
 * MainService as a foreground service.
 */
package net.nordevo.android.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import net.nordevo.android.R;
import net.nordevo.android.services.MainService;
import net.nordevo.android.ui.fragment.main.CallFragment;
import net.nordevo.android.ui.fragment.main.ContactFragment;
import net.nordevo.android.ui.fragment.main.HomeFragment;
import net.nordevo.android.ui.fragment.main.SettingFragment;
import net.nordevo.android.ui.view.TabMenu;

/**
 * The main screen: four tabs (search, calls, contacts, settings) shown one at a time, switched by
 * the tab buttons. It starts MainService, which keeps the caller ID running.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Holds the tab fragments, their titles and icons; the order of addFragment is the tab order
     * that showTab's index uses.
     */
    private final TabMenu tabMenu = new TabMenu();
    private LinearLayout tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Each call to icon() loads a fresh Drawable, so no two buttons share one drawable
        // instance.
        tabMenu.addFragment(new HomeFragment(), getString(R.string.tab_home), icon(false), icon(true));
        tabMenu.addFragment(new CallFragment(), getString(R.string.tab_calls), icon(false), icon(true));
        tabMenu.addFragment(new ContactFragment(), getString(R.string.tab_contacts), icon(false), icon(true));
        tabMenu.addFragment(new SettingFragment(), getString(R.string.tab_settings), icon(false), icon(true));

        tabs = findViewById(R.id.tabs);
        // Width 0 with weight 1 splits the row evenly among the buttons.
        for (int i = 0; i < tabMenu.getCount(); i++) {
            // A final copy of i is needed because the lambda cannot capture the changing loop
            // variable.
            final int position = i;
            Button tab = new Button(this);
            tab.setText(tabMenu.getPageTitle(i));
            tab.setOnClickListener(v -> showTab(position));
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        // This runs after the buttons exist, because showTab walks them to set the icons.
        showTab(0);

        // On Android 8 and later a service started this way must call startForeground soon after,
        // or the system stops the app.
        ContextCompat.startForegroundService(this, new Intent(this, MainService.class));
    }

    private Drawable icon(boolean active) {
        return ContextCompat.getDrawable(this, active ? R.drawable.ic_tab_active : R.drawable.ic_tab);
    }

    /**
     * Shows the tab's fragment in place of the current one and marks its button active.
     */
    public void showTab(int position) {
        // The same fragment instance is swapped back in on every click, and the commit runs
        // asynchronously.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, tabMenu.getItem(position))
                .commit();
        // Only the button at position gets the active icon, drawn above its text, and every other
        // button is reset to the inactive one.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ((Button) tabs.getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds(null, icon(i == position), null, null);
        }
    }
}
