package com.aldenor.orpheodroidcontroller.managers.translation;

import android.content.Context;

public class TranslationManager {
    private static final TranslationManager INSTANCE = new TranslationManager();

    public static TranslationManager getInstance() {
        return INSTANCE;
    }

    /** The app's string resource named key, or null when there is none. */
    public String getTranslationForDefaultLocale(Context context, String key) {
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
