/*
 * RecyclerView adapter that shows a list of Stop items with holders built by a replaceable
 * factory. initWith supplies the stops and display options and then redraws. Those options reach a
 * holder only when it is created, while the thumbnail format also picks the view type and, for
 * FullWidthFixedHeight, forces each bound row to itemSize pixels. Clicks from holders are
 * forwarded to an optional listener.
 */
package com.aldenor.orpheodroidui.menu.fragments.list;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.fragments.list.base.BaseItemHolderFactory;
import com.aldenor.orpheodroidui.menu.fragments.list.viewholder.BaseItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ListAdapter extends RecyclerView.Adapter<BaseItemViewHolder> {

    /*
     * Simple ViewTypes
     */
    public static final int VIEW_TYPE_LEFT_ALIGN = 0;
    public static final int VIEW_TYPE_FULL_WIDTH = 1;

    /**
     * Starts empty so getItemCount is 0 before initWith; initWith stores the caller's list itself,
     * so getStops returns that same list.
     */
    private List<Stop> stops = new ArrayList<>();
    private IDataPersistence dataPersistence;
    private BaseItemHolderFactory itemHolderFactory;

    private BaseItemViewHolder.OnItemClickListener clickListener;

    private boolean centerText;
    private boolean itemDisplayKeycode;
    private int itemBGColor;
    private int itemTextColor;
    private int itemSize;

    private ListThumbnailFormat thumbnailFormat;

    public ListAdapter(Context context, IDataPersistence dataPersistence) {
        // Default fixed row height; updateItemSize can replace it and rebind all rows.
        itemSize = context.getResources().getDimensionPixelSize(R.dimen.stop_list_full_width_fixed_height);
        this.dataPersistence = dataPersistence;
        this.itemHolderFactory = new ListItemHolderFactory();
    }

    @Override
    public int getItemCount() {
        return stops.size();
    }

    @NonNull
    @Override
    public BaseItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseItemViewHolder holder = itemHolderFactory.makeItem(parent, viewType);
        // Display options are applied here, once per holder, not in onBindViewHolder, so holders
        // created before a later initWith keep the options they were created with.
        holder.initWith(itemDisplayKeycode, centerText, itemBGColor, itemTextColor, thumbnailFormat);
        holder.setOnClickListener(this::onClicked);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseItemViewHolder holder, int position) {
        holder.updateUi(stops.get(position), dataPersistence);
        // Only this format forces the height; the other formats keep the height set by the row
        // layout.
        if (thumbnailFormat == ListThumbnailFormat.FullWidthFixedHeight) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            layoutParams.height = itemSize;
            holder.itemView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any format other than LeftAlign, including null before initWith, gives the full-width
        // view type.
        return (thumbnailFormat == ListThumbnailFormat.LeftAlign) ? VIEW_TYPE_LEFT_ALIGN : VIEW_TYPE_FULL_WIDTH;
    }

    public void initWith(List<Stop> stops, boolean itemDisplayKeycode, boolean centerText, int itemBGColor, int itemTextColor, ListThumbnailFormat thumbnailFormat) {
        this.stops = stops;
        this.itemDisplayKeycode = itemDisplayKeycode;
        this.itemBGColor = itemBGColor;
        this.itemTextColor = itemTextColor;
        this.thumbnailFormat = thumbnailFormat;
        this.centerText = centerText;
        notifyDataSetChanged();
    }

    public List<Stop> getStops() {
        return stops;
    }

    public void setOnItemClickListener(BaseItemViewHolder.OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void updateItemSize(int size) {
        this.itemSize = size;
        notifyDataSetChanged();
    }

    /**
     * Only holders created after this call use the new factory; existing holders are not rebuilt.
     */
    public void setItemHolderFactory(BaseItemHolderFactory itemHolderFactory) {
        this.itemHolderFactory = itemHolderFactory;
    }

    private void onClicked(Stop stop) {
        // Clicks arriving before a listener is set are dropped.
        if (clickListener != null) {
            clickListener.onItemClicked(stop);
        }
    }
}
