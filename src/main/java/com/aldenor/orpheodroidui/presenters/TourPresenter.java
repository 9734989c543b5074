package com.aldenor.orpheodroidui.presenters;

import android.app.Activity;
import android.content.Context;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidui.stop.StopLauncher;

public class TourPresenter {

    /**
     * Makes the tour the current one and opens its introduction stop, the stop whose keycode is the
     * tour's tour_poi_introduction_keycode; isIntro is handed to StopLauncher with it.
     */
    public void startTourDirectly(Context context, Tour tour, boolean isIntro) {
        TourMLManager manager = TourMLManager.getInstance();
        manager.setCurrentTour(tour);
        String keycode = manager.getProperty(tour, "tour_poi_introduction_keycode");
        if (keycode != null) {
            StopLauncher.openStop((Activity) context, Integer.parseInt(keycode), tour, isIntro);
        }
    }
}
