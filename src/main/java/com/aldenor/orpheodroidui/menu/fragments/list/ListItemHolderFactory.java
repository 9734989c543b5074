/*
 * Builds a row holder for a view type: the left-aligned thumbnail layout for VIEW_TYPE_LEFT_ALIGN
 * and the full-width thumbnail layout for any other value. Subclasses extend it through
 * super.makeItem.
 */
package com.aldenor.orpheodroidui.menu.fragments.list;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.fragments.list.base.BaseItemHolderFactory;
import com.aldenor.orpheodroidui.menu.fragments.list.viewholder.BaseItemViewHolder;
import com.aldenor.orpheodroidui.menu.fragments.list.viewholder.FullThumbnailViewHolder;
import com.aldenor.orpheodroidui.menu.fragments.list.viewholder.LeftAlignThumbnailViewHolder;

public class ListItemHolderFactory implements BaseItemHolderFactory {

    @Override
    public BaseItemViewHolder makeItem(@NonNull ViewGroup parent, int viewType) {
        BaseItemViewHolder holder;
        switch (viewType) {
            case ListAdapter.VIEW_TYPE_LEFT_ALIGN:
                LayoutInflater inflater =
                        LayoutInflater.from(parent.getContext());
                // attachToRoot is false because RecyclerView attaches item views itself; the
                // parent still supplies the layout params for the inflated root.
                View viewLeft =
                        inflater.inflate(R.layout.stop_list_item_left_align, parent, false);
                holder = new LeftAlignThumbnailViewHolder(viewLeft);
                break;

            case ListAdapter.VIEW_TYPE_FULL_WIDTH:
            // Unknown view types fall through to full width, so a holder is returned for every
            // input.
            default:
                LayoutInflater inflaterFullWidth =
                        LayoutInflater.from(parent.getContext());
                View viewFullWidth =
                        inflaterFullWidth.inflate(R.layout.stop_list_item_full_width, parent, false);
                holder = new FullThumbnailViewHolder(viewFullWidth);
                break;
        }
        return holder;
    }
}
