/*
 * Assumes every row holds spanCount items in adapter order, since the column comes from the
 * adapter position alone.
 */
package com.branevel.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps of the given size between the columns and rows of a grid.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int spanCount;

    public SpaceItemDecoration(int space, int spanCount) {
        this.space = space;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int column = parent.getChildAdapterPosition(view) % spanCount;
        // Left and right shares are split so every column loses the same width and neighbouring
        // shares add up to space. Example: space 30, spanCount 3: column 0 gets left 0, right 20;
        // column 1 left 10, right 10; column 2 left 20, right 0.
        outRect.left = column * space / spanCount;
        outRect.right = space - (column + 1) * space / spanCount;
        // Every item, the last row too, gets space below it; there is no top offset.
        outRect.bottom = space;
    }
}
