package com.aldenor.orpheodroidui.menu.fragments.list.base;

import android.support.v7.widget.RecyclerView;

/** A decoration that spaces items by a margin; subclasses say where. */
public class MarginItemDecoration extends RecyclerView.ItemDecoration {
    protected final int itemMarginPx;

    public MarginItemDecoration(int itemMarginPx) {
        this.itemMarginPx = itemMarginPx;
    }
}
