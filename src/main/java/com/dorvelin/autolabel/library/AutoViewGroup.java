/*
 * Lays out children left to right in rows inside the padding, starting a new row when the next
 * child's width plus horizontal margins would go past the inner width. onMeasure sums the row
 * heights and finds the widest row to size the group. onLayout repeats the same wrapping on the
 * measured sizes, fills the index-aligned row lists, then places each row below the previous one.
 * onLayout relies on the sizes set in onMeasure, and both methods cast child params to this
 * class's LayoutParams.
 */
package com.dorvelin.autolabel.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewGroup that supports child margins and arranges its children in rows,
 * wrapping to a new row when the current one is full.
 */
public class AutoViewGroup extends ViewGroup {

    // Used for layout
    private final List<List<View>> mLines = new ArrayList<>();
    /**
     * Height of each row, which is the tallest child's height plus its vertical margins.
     */
    private final List<Integer> mLineHeights = new ArrayList<>();
    /**
     * Left x of each row: the left padding plus an offset that works out to zero.
     */
    private final List<Integer> mLineMargins = new ArrayList<>();

    // Lines' View cache
    private List<View> lineViews = new ArrayList<>();

    public AutoViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The superclass sets a provisional measured size, which setMeasuredDimension at the end
        // replaces.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Wrap limit for the rows: the spec width minus the horizontal padding.
        int maxRequiredWidth = selfWidth - getPaddingLeft() - getPaddingRight();

        int selfHeight = MeasureSpec.getSize(heightMeasureSpec);

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int lineWidth = 0; // width of the current line
        int lineHeight = 0; // height of the current line
        int maxLineWidth = 0; // maximum width for all the lines

        // Starts with the vertical padding; each row adds its height when it is closed.
        int totalHeight = getPaddingTop() + getPaddingBottom();

        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            boolean lastChild = i == childCount - 1;

            // GONE children take no space, but if the last child is GONE the open row is closed
            // here, because the lastChild check below is skipped.
            if (child.getVisibility() == GONE) {
                if (lastChild) { // Increase the height with the last row height.
                    maxLineWidth = Math.max(maxLineWidth, lineWidth);
                    totalHeight += lineHeight;
                }
                continue;
            }

            // The size from this call is replaced by the measure below, which builds its specs
            // from the full inner width, not from the row's remaining width.
            measureChildWithMargins(
                    child,
                    widthMeasureSpec, lineWidth,
                    heightMeasureSpec, totalHeight);

            LayoutParams params = (LayoutParams) child.getLayoutParams();

            int childWidthMeasureSpec;
            if (params.width == LayoutParams.MATCH_PARENT) {
                // Exact inner width less the child's own horizontal margins, e.g. inner 300 with
                // margins 8 and 8 gives 284.
                childWidthMeasureSpec = MeasureSpec.makeMeasureSpec((maxRequiredWidth - (params.leftMargin + params.rightMargin)),
                        MeasureSpec.EXACTLY);
            } else if (params.width < 0) { // WRAP_CONTENT
                childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(maxRequiredWidth, MeasureSpec.AT_MOST);
            } else { // Fixed size
                childWidthMeasureSpec =
                        MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
            }

            int childHeightMeasureSpec;
            if (params.height >= 0) { // FIXED size
                childHeightMeasureSpec =
                        MeasureSpec.makeMeasureSpec(
                                params.height, MeasureSpec.EXACTLY);
            } else { // Parent's height
                // An unconstrained parent passes no limit; otherwise the child's height is capped
                // at the group's full spec height.
                if (heightMode == MeasureSpec.UNSPECIFIED) {
                    childHeightMeasureSpec =
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                } else {
                    childHeightMeasureSpec =
                            MeasureSpec.makeMeasureSpec(selfHeight, MeasureSpec.AT_MOST);
                }
            }

            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

            int childWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin; // child width

            // Example with a limit of 300 and child widths 120, 120, 100: the rows reach 120 and
            // 240, then 240 + 100 = 340 > 300, so the third child opens a new row of width 100 and
            // maxLineWidth becomes 240.
            if ((lineWidth + childWidth) > maxRequiredWidth) { // Not enough space.
                maxLineWidth = Math.max(maxLineWidth, lineWidth);

                lineWidth = childWidth; // Consume this child's width.
                totalHeight += lineHeight; // Total height

                // The new row's height starts from this child alone.
                lineHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;

            } else {
                lineWidth += childWidth; // Consume this child's width.
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + params.topMargin + params.bottomMargin);
            }

            if (lastChild) {

                maxLineWidth = Math.max(maxLineWidth, lineWidth);
                totalHeight += lineHeight; // Total height
            }
        }
        int wantedWidth = maxLineWidth + getPaddingLeft() + getPaddingRight();

        // EXACTLY keeps the spec size; otherwise resolveSize returns the wanted size, capped by
        // the spec size under AT_MOST.
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? selfWidth : resolveSize(wantedWidth, widthMeasureSpec),
                heightMode == MeasureSpec.EXACTLY ? selfHeight : resolveSize(totalHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changePosition, int left, int top, int right, int bottom) {

        // The row lists are rebuilt each pass, so no rows from an earlier layout remain.
        mLines.clear();
        mLineHeights.clear();
        mLineMargins.clear();

        int realWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int currentLineWidth = 0;
        int currentLineHeight = 0;

        // Empties the last row list from the previous pass, which mLines stopped holding after the
        // clears above.
        lineViews.clear();

        for (int i = 0, childCount = this.getChildCount(); i < childCount; i++) {
            View child = this.getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;
            // Wraps against the width inside the padding, as the measure does. The row heights and
            // margins stay index-aligned with mLines.
            if (currentLineWidth + childWidth > realWidth) {
                // Closes the current row. If the first visible child alone is wider than
                // realWidth, an empty row of height 0 is recorded before it.
                mLineHeights.add(currentLineHeight);
                mLines.add(lineViews);

                // Multiplying by 0.0F makes the offset zero, so each row starts at the left
                // padding.
                int lineMargin = (int) ((realWidth - currentLineWidth) * 0.0F);
                mLineMargins.add(lineMargin + getPaddingLeft());

                // A fresh list is needed because the old one now belongs to mLines.
                lineViews = new ArrayList<>();
                currentLineWidth = 0;
                currentLineHeight = 0;
            }
            currentLineWidth += childWidth;
            currentLineHeight = Math.max(currentLineHeight, childHeight);
            lineViews.add(child);
        }
        // The last row is always added, so with no visible children mLines still holds one empty
        // row of height 0.
        mLineHeights.add(currentLineHeight);
        mLines.add(lineViews);
        int lineMargin = (int) ((realWidth - currentLineWidth) * 0.0F);
        mLineMargins.add(lineMargin + getPaddingLeft());

        int lineCount = mLines.size();
        // Rows are stacked downward from the top padding.
        int top_ = getPaddingTop();
        for (int i = 0; i < lineCount; i++) {
            currentLineHeight = mLineHeights.get(i);
            lineViews = mLines.get(i);
            lineMargin = mLineMargins.get(i);
            int horizontalCount = lineViews.size();
            for (int j = 0; j < horizontalCount; j++) {
                View child = lineViews.get(j);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int childHeightSpec;

                int childWidthSpec;
                // MATCH_PARENT-height children are re-measured to exactly the row height minus
                // their vertical margins, with the same width specs as the measure.
                if (lp.height == LayoutParams.MATCH_PARENT) { // fill the line height
                    if (lp.width == LayoutParams.MATCH_PARENT) {
                        childWidthSpec = MeasureSpec.makeMeasureSpec(realWidth - lp.leftMargin - lp.rightMargin,
                                MeasureSpec.EXACTLY);
                    } else if (lp.width < 0) { // WRAP_CONTENT
                        childWidthSpec = MeasureSpec.makeMeasureSpec(realWidth
                                , MeasureSpec.AT_MOST);
                    } else { // Fixed size
                        childWidthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
                    }
                    // The exact height is the row height less the vertical margins, e.g. a row of
                    // 60 with margins 4 and 4 gives 52.
                    childHeightSpec = MeasureSpec.makeMeasureSpec(currentLineHeight - lp.topMargin
                                    - lp.bottomMargin,
                            MeasureSpec.EXACTLY);
                    child.measure(childWidthSpec, childHeightSpec);
                }
                // These are the sizes from onMeasure, or the new sizes for children re-measured
                // just above.
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();

                final int gravity = lp.gravity;
                if (Gravity.isVertical(gravity)) {
                    // Vertical gravity does not change the child's position.
                }

                // The child's x is the row cursor plus its left margin, and its top is the row top
                // plus its top margin, so shorter children sit at the top of the row.
                child.layout(lineMargin + lp.leftMargin, top_ + lp.topMargin,
                        childWidth + lineMargin + lp.leftMargin,
                        top_ + childHeight + lp.topMargin);
                // The cursor moves by the child width plus both margins, the same width the wrap
                // check added up.
                lineMargin += childWidth + lp.leftMargin + lp.rightMargin;
            }
            // The next row starts below this row's full height.
            top_ += currentLineHeight;
        }
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Converts params of another type so the casts in measure and layout work.
        return new LayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Override to allow type-checking of LayoutParams.
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Default params fill both dimensions, so in onMeasure such a child is given the full
        // inner width.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Per-child layout information.
     */
    public static class LayoutParams extends MarginLayoutParams {

        // Always -1 (unset)
        public final int gravity;

        /**
         * {@inheritDoc}
         */
        public LayoutParams(int width, int height) {
            super(width, height);
            gravity = -1;
        }

        /**
         * {@inheritDoc}
         */
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            gravity = -1;
        }

        /**
         * {@inheritDoc}
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            gravity = -1;
        }
    }
}
