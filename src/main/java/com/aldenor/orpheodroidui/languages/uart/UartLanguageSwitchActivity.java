/*
 * Started with NEW_TASK so that a Context that isn't an Activity, such as the Application, may
 * start it, carrying a locale and an optional tour id as extras. With a matching tour it sets the
 * language and hands the tour to TourPresenter; otherwise LanguagesActivity.selectLanguage picks
 * the language's first tour and opens the menu.
 */
package com.aldenor.orpheodroidui.languages.uart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.Language;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidui.OrpheoApplication;
import com.aldenor.orpheodroidui.languages.LanguagesActivity;
import com.aldenor.orpheodroidui.presenters.TourPresenter;

/**
 * Applies the language that a UART command chose and starts the command's tour, or opens the
 * menu of the language when the command names no tour that the document has.
 */
public class UartLanguageSwitchActivity extends Activity {
    private static final String EXTRA_LOCALE = "locale";
    private static final String EXTRA_TOUR_REF_ID = "tourRefId";

    public static void startActivity(Context context, String locale, String tourRefId) {
        context.startActivity(new Intent(context, UartLanguageSwitchActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_LOCALE, locale)
                .putExtra(EXTRA_TOUR_REF_ID, tourRefId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String locale = getIntent().getStringExtra(EXTRA_LOCALE);
        String tourRefId = getIntent().getStringExtra(EXTRA_TOUR_REF_ID);
        // A null id skips the look-up; getTourById reads the loaded document, so one must be
        // loaded before a command arrives.
        Tour tour = tourRefId == null ? null : TourMLManager.getInstance().getTourById(tourRefId);
        if (tour == null) {
            LanguagesActivity.selectLanguage(this, locale);
        } else {
            ((OrpheoApplication) getApplication()).setLanguage(new Language(locale));
            new TourPresenter().startTourDirectly(this, tour, true);
        }
        // Finished at once in both branches, so the screen it opened replaces it and Back doesn't
        // return to this empty activity.
        finish();
    }
}
