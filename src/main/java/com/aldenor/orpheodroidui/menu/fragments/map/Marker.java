package com.aldenor.orpheodroidui.menu.fragments.map;

import com.aldenor.orpheodroidmodel.tourml.Stop;

/** A stop's marker on the tour's map. */
public class Marker {
    public final Stop stop;

    public Marker(Stop stop) {
        this.stop = stop;
    }
}
