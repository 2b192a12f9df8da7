package net.nordevo.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.nordevo.android.AppTest;
import net.nordevo.android.R;
import net.nordevo.android.ApplicationTC;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartActivityTest extends AppTest {

    /** The launcher opens on the policies step; this is also the README's start command. */
    @Test
    public void launcherShowsPoliciesFirst() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitUntil(() -> activity.findViewById(R.id.btnAccept) != null);
        assertNotNull(ApplicationTC.getInstance().getSocket());
        StringBuilder screen = new StringBuilder();
        collectText(activity.findViewById(R.id.fragment), screen);
        System.out.println("StartActivity shows:\n" + screen);
        assertEquals(activity.getString(R.string.accept), ((TextView) activity.findViewById(R.id.btnAccept)).getText().toString());
    }

    private static void collectText(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView)
            out.append("  ").append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectText(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
