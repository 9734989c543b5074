package com.aldenor.orpheodroidui.menu.fragments.list.viewholder;

import android.graphics.Color;
import android.view.View;

import com.aldenor.orpheodroidui.R;

/** A row whose thumbnail spans it, with the title over the thumbnail's bottom. */
public class FullThumbnailViewHolder extends BaseItemViewHolder {

    public FullThumbnailViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void setBackgroundColor(int color) {
        text.setBackgroundColor(color);
        // As on the stop card: the gradient keeps the title readable over a see-through background.
        itemView.findViewById(R.id.list_item_view_gradient)
                .setVisibility(Color.alpha(color) <= 0 ? View.VISIBLE : View.GONE);
    }
}
