/*
 * Builds a RecyclerView in code and fills a ListAdapter with the current tour's stops, with theme
 * flags and colours read through ThemeManager and a DataFilesPersistence for stored files.
 * configure, which StopGridFragment overrides, runs before the adapter is filled and attached. A
 * tapped stop goes to StopLauncher.
 */
package com.aldenor.orpheodroidui.menu.fragments.list;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.StopLauncher;

/** The current tour's stops, a row each, styled by the theme; tapping one opens it. */
public class StopListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        ThemeManager theme = ThemeManager.getInstance();
        // The value must be an enum constant's exact name, e.g. "LeftAlign"; a missing value
        // passes null, and any other text makes valueOf throw IllegalArgumentException.
        String format = theme.getPropertyString("theme_list_thumbnail_type");
        ListAdapter adapter = new ListAdapter(context, new DataFilesPersistence(context));
        RecyclerView recyclerView = new RecyclerView(context);
        configure(recyclerView, adapter, getResources().getDimensionPixelSize(R.dimen.list_item_divider_height));
        // Each colour falls back to the app's colour resource when the theme lacks it.
        adapter.initWith(TourMLManager.getInstance().getCurrentTour().getStopList(),
                theme.isProperty("theme_list_display_keycode"),
                theme.isProperty("theme_list_center_text"),
                theme.getColor("theme_list_item_bg_color", ContextCompat.getColor(context, R.color.background_default)),
                theme.getColor("theme_list_item_text_color", ContextCompat.getColor(context, R.color.app_default_text_color)),
                format == null ? null : ListThumbnailFormat.valueOf(format));
        adapter.setOnItemClickListener(stop -> StopLauncher.openStop(getActivity(), stop));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    /** One row per stop, with the divider margin between rows. */
    protected void configure(RecyclerView recyclerView, ListAdapter adapter, int marginPx) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // Each onCreateView makes a new RecyclerView and calls configure once on it, so
        // decorations don't pile up.
        recyclerView.addItemDecoration(new ListItemMarginDecoration(marginPx));
    }
}
