/*
 * Carries the look of AutoLabelUI's labels as resource ids and two flags, fixed once built. The
 * fields are package-private so that AutoLabelUI reads them directly. A Builder collects the
 * values and build() copies them into a new instance. Every value left unset stays zero or false,
 * and AutoLabelUI treats zero as "keep the default".
 */
package com.dorvelin.autolabel.library;

/**
 * How AutoLabelUI draws its labels: resource ids of the cross icon, background, padding, text
 * colour and text size, and whether labels are clickable and show the cross.
 */
public class AutoLabelUISettings {

    /**
     * All int fields are resource ids, not pixel sizes or colour values.
     */
    final int iconCross;
    final int backgroundResource;
    final boolean labelsClickables;
    final boolean showCross;
    final int labelPadding;
    final int textColor;
    final int textSize;

    /**
     * Values are copied at build time, so changing the builder afterwards does not alter settings
     * that were already built.
     */
    private AutoLabelUISettings(Builder builder) {
        iconCross = builder.iconCross;
        backgroundResource = builder.backgroundResource;
        labelsClickables = builder.labelsClickables;
        showCross = builder.showCross;
        labelPadding = builder.labelPadding;
        textColor = builder.textColor;
        textSize = builder.textSize;
    }

    /**
     * One builder can build any number of settings, and each one holds the values the builder had
     * at that moment.
     */
    public static class Builder {
        private int iconCross;
        private int backgroundResource;
        private boolean labelsClickables;
        private boolean showCross;
        private int labelPadding;
        private int textColor;
        private int textSize;

        /**
         * A drawable resource id, used only while showCross is also true.
         */
        public Builder withIconCross(int drawableRes) {
            iconCross = drawableRes;
            return this;
        }

        public Builder withBackgroundResource(int drawableRes) {
            backgroundResource = drawableRes;
            return this;
        }

        public Builder withLabelsClickables(boolean clickable) {
            labelsClickables = clickable;
            return this;
        }

        public Builder withShowCross(boolean show) {
            showCross = show;
            return this;
        }

        /**
         * A dimension resource id, resolved to pixels when each label is built.
         */
        public Builder withLabelPadding(int dimenRes) {
            labelPadding = dimenRes;
            return this;
        }

        /**
         * A colour resource id rather than a packed colour value; AutoLabelUI looks it up through
         * the resources.
         */
        public Builder withTextColor(int colorRes) {
            textColor = colorRes;
            return this;
        }

        /**
         * A dimension resource id, applied as a pixel size.
         */
        public Builder withTextSize(int dimenRes) {
            textSize = dimenRes;
            return this;
        }

        public AutoLabelUISettings build() {
            return new AutoLabelUISettings(this);
        }
    }
}
