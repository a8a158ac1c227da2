/*
 * setDataCount grows the children to count ScaleImageViews, never removes any, and hides those
 * past the number shown; callers then fill each one through getImageView. onMeasure gives every
 * visible child the same cell width, a third of the inner width less two gaps, and onLayout places
 * them in the same order, each row as tall as its tallest child. Both skip GONE children, so
 * hidden pictures take no space.
 */
package com.branevel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Grid of pictures, three to a row; with the limit on, at most nine are shown.
 */
public class NineViewGroup extends ViewGroup {
    private static final int COLUMNS = 3;
    private static final int MAX = 9;
    private final int gap;
    private boolean limit;

    public NineViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 4 dp gap, in pixels, between columns and between rows.
        gap = (int) (4 * getResources().getDisplayMetrics().density);
    }

    public void setLimit(boolean limit) {
        this.limit = limit;
    }

    /** Makes sure count pictures exist and shows them; the others are hidden. */
    public void setDataCount(int count) {
        // Children are only ever added, so a smaller count leaves extra views that the loop below
        // hides.
        while (getChildCount() < count) {
            addView(new ScaleImageView(getContext()));
        }
        // Example: with limit on, count 12 shows 9; with limit off, all 12 are shown.
        int shown = limit ? Math.min(count, MAX) : count;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i < shown ? VISIBLE : GONE);
        }
    }

    public ScaleImageView getImageView(int index) {
        return (ScaleImageView) getChildAt(index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: width 330 px, no padding, gap 12: cell = (330 - 24) / 3 = 102.
        int cell = (width - getPaddingLeft() - getPaddingRight() - gap * (COLUMNS - 1)) / COLUMNS;
        int height = 0;
        int row = 0;
        int n = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The height is UNSPECIFIED so each ScaleImageView picks its own height from its width
            // and rate.
            child.measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            row = Math.max(row, child.getMeasuredHeight());
            // Every third visible child closes a row: the row's tallest height plus one gap is
            // added.
            if (++n % COLUMNS == 0) {
                height += row + gap;
                row = 0;
            }
        }
        // A partial last row adds its height; a full last row takes back the gap added after it;
        // no visible children give 0. Example: four children 100 high with gap 12: the first row
        // adds 112 and the leftover child adds 100, for 212; with three children it is 112 - 12 =
        // 100.
        height += n % COLUMNS != 0 ? row : n > 0 ? -gap : 0;
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop();
        int row = 0;
        int n = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The column comes from the count of visible children placed so far, and every visible
            // child has the same measured width, so x = paddingLeft + column * (cell + gap).
            int left = getPaddingLeft() + (n % COLUMNS) * (child.getMeasuredWidth() + gap);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            row = Math.max(row, child.getMeasuredHeight());
            if (++n % COLUMNS == 0) {
                // Rows advance exactly as in onMeasure, so the laid-out rows fill the measured
                // height.
                top += row + gap;
                row = 0;
            }
        }
    }

    /** Picture whose height is its width divided by its side rate, but never by less than the min rate. */
    public static class ScaleImageView extends ImageView {
        private float spicSideRate = 1;
        private float minRate = 1;

        public ScaleImageView(Context context) {
            super(context);
            setScaleType(ScaleType.CENTER_CROP);
        }

        public void setSpicSideRate(float spicSideRate) {
            this.spicSideRate = spicSideRate;
            // requestLayout makes the grid measure again so the new height takes effect.
            requestLayout();
        }

        public void setMinRate(float minRate) {
            this.minRate = minRate;
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Example: width 102 with spicSideRate 2 gives height 51; a rate of 0.5 with minRate 1
            // is raised to 1, giving 102, so the picture is never taller than it is wide while
            // minRate is at least 1.
            setMeasuredDimension(width, (int) (width / Math.max(spicSideRate, minRate)));
        }
    }
}
