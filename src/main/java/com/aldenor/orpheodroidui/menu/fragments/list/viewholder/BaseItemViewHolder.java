/*
 * Binds one Stop to a list row. initWith sets the row's look once and must run before updateUi,
 * because updateUi reads displayKeycode. updateUi resolves the title and the current tour's
 * thumbnail through TourMLManager, then loads the bitmap off the main thread with AssetPresenter.
 * The stop field is shared by the click lambda and the image callback, so both act on the stop
 * bound last, not on the one bound when they were created. Subclasses only decide which view takes
 * the background colour.
 */
package com.aldenor.orpheodroidui.menu.fragments.list.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.fragments.list.ListThumbnailFormat;
import com.aldenor.orpheodroidui.presenters.AssetPresenter;

/** A row of the stop list: the stop's title (after its keycode when asked) and its "poi_thumbnail" image. */
public abstract class BaseItemViewHolder extends RecyclerView.ViewHolder {

    public interface OnItemClickListener {
        void onItemClicked(Stop stop);
    }

    public final TextView text;
    protected final ImageView image;
    private boolean displayKeycode;
    private Stop stop;

    public BaseItemViewHolder(View itemView) {
        super(itemView);
        text = itemView.findViewById(R.id.list_item_text);
        image = itemView.findViewById(R.id.list_item_vignette);
        // The progress bar of the row layout is hidden here, and nothing in this holder shows it
        // again.
        itemView.findViewById(R.id.list_item_progressbar).setVisibility(View.GONE);
    }

    /**
     * When centerText is false, the gravity the layout gives is kept, not reset.
     */
    public void initWith(boolean displayKeycode, boolean centerText, int bgColor, int textColor, ListThumbnailFormat format) {
        this.displayKeycode = displayKeycode;
        if (centerText) {
            text.setGravity(Gravity.CENTER);
        }
        text.setTextColor(textColor);
        setBackgroundColor(bgColor);
        // As on the stop card: the auto height stretches the image across, the others crop it.
        image.setAdjustViewBounds(format == ListThumbnailFormat.FullWidthAutoHeight);
        image.setScaleType(format == ListThumbnailFormat.FullWidthAutoHeight
                ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_CROP);
    }

    protected abstract void setBackgroundColor(int color);

    public void setOnClickListener(OnItemClickListener listener) {
        // The lambda reads the stop field at click time, so one registration follows every later
        // updateUi; a click before the first updateUi passes null.
        itemView.setOnClickListener(v -> listener.onItemClicked(stop));
    }

    public void updateUi(Stop stop, IDataPersistence persistence) {
        this.stop = stop;
        TourMLManager manager = TourMLManager.getInstance();
        String keycode = manager.getProperty(stop, "keycode");
        // For example, keycode "12" and title "Fountain" give "12 Fountain"; with no keycode
        // property, or with displayKeycode false, the result is just "Fountain".
        text.setText(displayKeycode && keycode != null ? keycode + " " + stop.getTitle() : stop.getTitle());
        // Clears the bitmap of the stop shown before, so a recycled row shows no stale image while
        // the new one loads or when there is none.
        image.setImageBitmap(null);
        Asset thumbnail = manager.getAsset(manager.getCurrentTour(), stop, "poi_thumbnail");
        image.setVisibility(thumbnail == null ? View.GONE : View.VISIBLE);
        if (thumbnail != null) {
            new AssetPresenter().getBitmapFromAsset(itemView.getContext(), thumbnail, persistence, bitmap -> {
                // The holder may show another stop by the time the image arrives.
                if (this.stop == stop) {
                    image.setImageBitmap(bitmap);
                }
            });
        }
    }
}
