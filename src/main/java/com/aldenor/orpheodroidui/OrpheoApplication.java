package com.aldenor.orpheodroidui;

import android.app.Application;

import com.aldenor.orpheodroidmodel.Language;
import com.aldenor.orpheodroidui.languages.uart.UartLanguageSwitchManager;

import java.util.Locale;

/** Holds the chosen language (at first the device's) and starts the UART language switch. */
public class OrpheoApplication extends Application {
    private Language language = new Language(Locale.getDefault().getLanguage());

    @Override
    public void onCreate() {
        super.onCreate();
        new UartLanguageSwitchManager(this).start();
    }

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }
}
