/*
 * Reuses the list row holders for a grid, but sets the text of each new holder to a minimum of two
 * lines, so room for two lines is reserved even for short titles.
 */
package com.aldenor.orpheodroidui.menu.fragments.list.grid;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.aldenor.orpheodroidui.menu.fragments.list.ListItemHolderFactory;
import com.aldenor.orpheodroidui.menu.fragments.list.viewholder.BaseItemViewHolder;

public class GridItemHolderFactory extends ListItemHolderFactory {

    @Override
    public BaseItemViewHolder makeItem(@NonNull ViewGroup parent, int viewType) {
        BaseItemViewHolder baseItemViewHolder = super.makeItem(parent, viewType);
        baseItemViewHolder.text.setMinLines(2);
        return baseItemViewHolder;
    }
}
