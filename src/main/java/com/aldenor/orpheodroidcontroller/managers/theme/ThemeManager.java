package com.aldenor.orpheodroidcontroller.managers.theme;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;

/**
 * The theme: the app-wide properties of the loaded TourML document. Colours are decimal ARGB
 * integers.
 */
public class ThemeManager {
    private static final ThemeManager INSTANCE = new ThemeManager();

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    /** The property's value, or null when no document is loaded or the theme lacks it. */
    public String getPropertyString(String name) {
        TourMLManager manager = TourMLManager.getInstance();
        return manager.getProperty(manager.getCurrentApplication(), name);
    }

    /** The colour property, or null when the theme lacks it. */
    public Integer getProperty(String name) {
        String value = getPropertyString(name);
        return value == null ? null : Integer.valueOf(value);
    }

    public int getColor(String name, int defaultColor) {
        Integer color = getProperty(name);
        return color == null ? defaultColor : color;
    }

    /** True only for a flag whose value is "true". */
    public boolean isProperty(String name) {
        return "true".equals(getPropertyString(name));
    }
}
