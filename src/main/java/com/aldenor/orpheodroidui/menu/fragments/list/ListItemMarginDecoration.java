/*
 * Spaces the rows of a vertical list by setting a top offset of itemMarginPx on every row except
 * the adapter's first, so margins appear only between rows.
 */
package com.aldenor.orpheodroidui.menu.fragments.list;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.aldenor.orpheodroidui.menu.fragments.list.base.MarginItemDecoration;

public class ListItemMarginDecoration extends MarginItemDecoration {

    ListItemMarginDecoration(int itemMarginPx) {
        super(itemMarginPx);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

        // Position 0 keeps no top margin; a view being removed reports NO_POSITION (-1) and still
        // gets the margin.
        if (parent.getChildAdapterPosition(view) == 0) {
            return;
        }

        outRect.top = itemMarginPx;
    }
}
