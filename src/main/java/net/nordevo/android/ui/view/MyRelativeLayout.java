/*
 * A RelativeLayout that, on API 19 and later, moves its content below the status bar by setting
 * its top padding to the system status bar height. Each of the three constructors ends with the
 * same padding step.
 */
package net.nordevo.android.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MyRelativeLayout extends RelativeLayout {

    public MyRelativeLayout(Context context) {
        super(context, null);
        applyStatusBarPadding();
    }

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStatusBarPadding();
    }

    public MyRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStatusBarPadding();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void applyStatusBarPadding() {
        // setPadding replaces all four sides, so any left, right or bottom padding from XML
        // attributes is reset to 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            setPadding(0, getStatusBarHeight(), 0, 0);
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimen by name; if it is not found the id is 0, the height stays 0
        // and no top padding is added.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        	result = getResources().getDimensionPixelSize(resourceId);

        return result;
    }
}
