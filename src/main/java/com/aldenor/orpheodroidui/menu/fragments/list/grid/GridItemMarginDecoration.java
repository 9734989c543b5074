/*
 * Spaces a grid of two columns: odd adapter positions are treated as the right column and get a
 * left offset, and rows after the first get a top offset, both of itemMarginPx.
 */
package com.aldenor.orpheodroidui.menu.fragments.list.grid;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.aldenor.orpheodroidui.menu.fragments.list.base.MarginItemDecoration;

public class GridItemMarginDecoration extends MarginItemDecoration {

    public GridItemMarginDecoration(int itemMarginPx) {
        super(itemMarginPx);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The base class runs first; left and top are then overwritten only where the conditions
        // below hold.
        super.getItemOffsets(outRect, view, parent, state);

        // Right column items get a margin from the left column
        if (parent.getChildAdapterPosition(view) % 2 != 0) {
            outRect.left = itemMarginPx;
        }

        // First two elements share the same top row
        if (parent.getChildAdapterPosition(view) > 1) {
            outRect.top = itemMarginPx;
        }
    }
}
