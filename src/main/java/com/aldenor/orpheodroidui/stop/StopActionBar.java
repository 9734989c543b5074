package com.aldenor.orpheodroidui.stop;

import android.app.ActionBar;
import android.app.Activity;

import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.tourml.TourMLApplication;

/** The action bar of a stop screen. */
public class StopActionBar {
    private final Activity activity;

    public StopActionBar(Activity activity) {
        this.activity = activity;
    }

    /** Shows the stop's title, under it the tour's. */
    public void initMenuPlus(TourMLApplication application, Tour tour, Stop stop) {
        ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setTitle(stop.getTitle());
            bar.setSubtitle(tour.getTitle());
        }
    }
}
