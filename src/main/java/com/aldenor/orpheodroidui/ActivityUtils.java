package com.aldenor.orpheodroidui;

import android.app.Activity;
import android.content.Intent;

public final class ActivityUtils {
    private ActivityUtils() {
    }

    /** Starts the intent as a new task that replaces every screen of the current one. */
    public static void startActivityClearTask(Activity activity, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }
}
