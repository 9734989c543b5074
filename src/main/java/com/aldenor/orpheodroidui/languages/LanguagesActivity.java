/*
 * Lists each distinct language of the loaded document's tours as a button built in code, labelled
 * with the language's name in that language, e.g. "fr" shows "français". selectLanguage, also
 * called by UartLanguageSwitchActivity, stores the choice in OrpheoApplication, makes the first
 * tour of that language current in TourMLManager, then opens MenuActivity, which reads that
 * current tour.
 */
package com.aldenor.orpheodroidui.languages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.Language;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidui.OrpheoApplication;
import com.aldenor.orpheodroidui.menu.MenuActivity;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/** The loaded document's languages, each named in itself; choosing one opens the menu of its tour. */
public class LanguagesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A LinkedHashSet drops repeated languages, so two French tours give one button, and keeps
        // the order in which the tours appear in the document.
        Set<String> languages = new LinkedHashSet<>();
        for (Tour tour : TourMLManager.getInstance().getCurrentApplication().getTourList()) {
            languages.add(tour.getLang());
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (String lang : languages) {
            Locale locale = Locale.forLanguageTag(lang);
            Button button = new Button(this);
            button.setText(locale.getDisplayLanguage(locale));
            button.setOnClickListener(v -> selectLanguage(this, lang));
            layout.addView(button);
        }
        setContentView(layout);
    }

    /** Makes lang the app's language and its first tour the current one, then opens the menu. */
    public static void selectLanguage(Activity activity, String lang) {
        ((OrpheoApplication) activity.getApplication()).setLanguage(new Language(lang));
        TourMLManager manager = TourMLManager.getInstance();
        for (Tour tour : manager.getCurrentApplication().getTourList()) {
            // The loop keeps document order and stops at the first match; when no tour has lang,
            // the current tour stays as it was.
            if (lang.equals(tour.getLang())) {
                manager.setCurrentTour(tour);
                break;
            }
        }
        activity.startActivity(new Intent(activity, MenuActivity.class));
    }
}
