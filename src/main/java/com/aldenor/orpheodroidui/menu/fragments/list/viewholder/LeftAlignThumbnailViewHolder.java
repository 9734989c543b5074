package com.aldenor.orpheodroidui.menu.fragments.list.viewholder;

import android.view.View;

import com.aldenor.orpheodroidui.R;

/** A row with the thumbnail left of the title. */
public class LeftAlignThumbnailViewHolder extends BaseItemViewHolder {

    public LeftAlignThumbnailViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void setBackgroundColor(int color) {
        itemView.findViewById(R.id.list_item_layout).setBackgroundColor(color);
    }
}
