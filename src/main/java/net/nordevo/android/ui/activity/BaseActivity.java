/*
 * Finishes the current activity right after starting another, so Back does not return to it.
 */
package net.nordevo.android.ui.activity;

import android.app.Activity;
import android.content.Intent;

public class BaseActivity extends Activity {

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        finish();
    }
}
