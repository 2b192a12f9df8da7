/*
 * Builds each label as a TextView styled from the current settings and appends it to the
 * AutoViewGroup base, which lays the labels out. addLabel reads the settings once for each new
 * label. The click listener is looked up only when a label is clicked.
 */
package com.dorvelin.autolabel.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * A row-wrapping group of text labels drawn as its settings say. A click on a label goes to the
 * OnLabelClickListener while the settings make labels clickable.
 */
public class AutoLabelUI extends AutoViewGroup {

    /**
     * All ids start at zero and both flags at false, so until setSettings is called every label
     * keeps the plain TextView look and is not clickable.
     */
    private AutoLabelUISettings settings = new AutoLabelUISettings.Builder().build();
    private OnLabelClickListener onLabelClickListener;

    public interface OnLabelClickListener {
        void onClickLabel(View v);
    }

    public AutoLabelUI(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * Only labels added after this call use the new settings; labels already shown keep the look
     * they were built with.
     */
    public void setSettings(AutoLabelUISettings settings) {
        this.settings = settings;
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        onLabelClickListener = listener;
    }

    /**
     * Adds one label at the end; returns true once it is added.
     */
    public boolean addLabel(String text) {
        TextView label = new TextView(getContext());
        label.setText(text);
        // Zero means "not set" for every resource id here, so that attribute keeps the TextView
        // default.
        if (settings.backgroundResource != 0)
            label.setBackgroundResource(settings.backgroundResource);
        if (settings.labelPadding != 0) {
            // The dimension resource is turned into whole pixels and used on all four sides.
            int padding = getResources().getDimensionPixelSize(settings.labelPadding);
            label.setPadding(padding, padding, padding, padding);
        }
        if (settings.textColor != 0)
            label.setTextColor(getResources().getColor(settings.textColor));
        // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX; in any other
        // unit the pixel value would be scaled a second time.
        if (settings.textSize != 0)
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(settings.textSize));
        // The cross is drawn at the label's right end only when it is both switched on and given
        // an icon id.
        if (settings.showCross && settings.iconCross != 0)
            label.setCompoundDrawablesWithIntrinsicBounds(0, 0, settings.iconCross, 0);
        if (settings.labelsClickables) {
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read at click time, so a listener set after the labels were
                    // added still gets their clicks, and a null listener makes a click do nothing.
                    if (onLabelClickListener != null)
                        onLabelClickListener.onClickLabel(v);
                }
            });
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 4 dp in pixels for this screen, so a density of 2.0 gives an 8 px margin on every side.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        params.setMargins(margin, margin, margin, margin);
        addView(label, params);
        return true;
    }

    /**
     * Removes every label.
     */
    public void clear() {
        removeAllViews();
    }
}
