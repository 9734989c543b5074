/*
 * Listens for route commands from a UART command receiver, turns each numeric id into a language
 * and an optional tour, and restarts the app at the boot screen to apply them. start loads the
 * config, starts the receiver with this object as its callback, and registers lifecycle callbacks
 * that track the foreground activity. A command stores its target in pendingLocale and
 * pendingTourRefId and clears the task. When LanguagesActivity next starts, a pending locale
 * launches the switch screen, and the start of that screen clears pendingLocale so it is not
 * launched again. pendingTourRefId is kept afterwards and is used to ignore repeats of the same
 * command.
 */
package com.aldenor.orpheodroidui.languages.uart;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidui.ActivityUtils;
import com.aldenor.orpheodroidui.AppLifecycleHandler;
import com.aldenor.orpheodroidui.BootActivity;
import com.aldenor.orpheodroidui.OrpheoApplication;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.languages.LanguagesActivity;

import fr.orpheo.uartreceiver.CommandReceiver;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;

public class UartLanguageSwitchManager extends CommandReceiver.DefaultCommandCallback {

    private static final String LOG_TAG = UartLanguageSwitchManager.class.getSimpleName();

    private final OrpheoApplication application;
    private CommandReceiver commandReceiver;
    private UartConfig config;
    private String pendingLocale;
    private String pendingTourRefId;
    private Activity currentActivity;

    public UartLanguageSwitchManager(OrpheoApplication application) {
        this.application = application;
    }

    /**
     * If the config fails to load, the error is only logged and config stays null, so onForceRoute
     * ignores every command; the receiver is still started.
     */
    public void start() {
        try {
            config = UartConfig.load(application);
        } catch (IOException ex) {
            Log.w(LOG_TAG, "Failed to read config", ex);
        }

        commandReceiver = new CommandReceiver(this,
                application.getResources().getBoolean(R.bool.uart_bind_service));
        commandReceiver.start(application);

        // currentActivity is refreshed on every activity start and is the context onForceRoute
        // uses to clear the task, so it is null until the first activity starts.
        application.registerActivityLifecycleCallbacks(new AppLifecycleHandler() {
            @Override
            public void onActivityStarted(Activity activity) {
                currentActivity = activity;
                if (activity instanceof LanguagesActivity) {
                    onLanguageScreen();
                } else if (activity instanceof UartLanguageSwitchActivity) {
                    onSwitchScreen();
                }
            }
        });
    }

    @Override
    public void onForceRoute(int type, int id) {
        // Without a config, which failed to load at start, no command is followed.
        if (config == null) {
            Log.w(LOG_TAG, "onForceRoute(" + id + ") => no config, ignored");
            return;
        }
        // Both lookups scan the same map in the same order, so they describe the same entry, the
        // first whose value equals id; an id missing from the config gives null for both.
        String locale = getLocale(id);
        String tourRefId = getTourRefId(id);
        if (TourMLManager.getInstance().getCurrentApplication() == null) {
            Log.i(LOG_TAG, "onForceRoute(" + locale + ") => application not loaded yet");
        } else if (Objects.equals(application.getLanguage().getLang(), locale)
                && Objects.equals(tourRefId, pendingTourRefId)) {
            Log.i(LOG_TAG, "onForceRoute(" + locale + ") => current language ignored");
        } else if (Objects.equals(pendingLocale, locale) && Objects.equals(tourRefId, pendingTourRefId)) {
            Log.i(LOG_TAG, "onForceRoute(" + locale + ") => pending language ignored");
        } else {
            Log.i(LOG_TAG, "onForceRoute(" + locale + ") => set new locale and restart app");
            playBeep();
            // The pending values are set before the restart so that onLanguageScreen finds them
            // when LanguagesActivity next starts.
            pendingLocale = locale;
            pendingTourRefId = tourRefId;
            Intent intent = new Intent(application, BootActivity.class);
            ActivityUtils.startActivityClearTask(currentActivity, intent);
        }
    }

    private void onLanguageScreen() {
        if (pendingLocale != null) {
            Log.i(LOG_TAG, "onLanguageScreen: pending locale => start switch screen");
            UartLanguageSwitchActivity.startActivity(application, pendingLocale, pendingTourRefId);
        }
    }

    private void onSwitchScreen() {
        Log.d(LOG_TAG, "onSwitchScreen()");
        pendingLocale = null;
    }

    /**
     * The config maps each locale to a map of tour key to id. With {"fr": {"default": 3, "t1":
     * 4}}, both id 3 and id 4 return "fr".
     */
    private String getLocale(int id) {
        for (Map.Entry<String, Map<String, Integer>> entry : config.languages.entrySet()) {
            for (Map.Entry<String, Integer> value : entry.getValue().entrySet()) {
                if (value.getValue() == id) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    /**
     * With the same config, id 3 matches the "default" key and returns null, meaning no tour,
     * while id 4 returns "t1-fr" (tour key, dash, locale).
     */
    private String getTourRefId(int id) {
        for (Map.Entry<String, Map<String, Integer>> entry : config.languages.entrySet()) {
            for (Map.Entry<String, Integer> value : entry.getValue().entrySet()) {
                if (value.getValue() == id) {
                    if ("default".equals(value.getKey())) {
                        return null;
                    } else {
                        return value.getKey() + "-" + entry.getKey();
                    }
                }
            }
        }
        return null;
    }

    /**
     * The player releases itself through the completion listener once the beep has finished; on an
     * IOException only a warning is logged.
     */
    private void playBeep() {
        MediaPlayer player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
        try {
            AssetFileDescriptor descriptor = application.getResources().openRawResourceFd(R.raw.beep);
            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            player.prepare();
            player.start();
            player.setOnCompletionListener(MediaPlayer::release);
        } catch (IOException e) {
            Log.w(LOG_TAG, "Failed to play beep", e);
        }
    }
}
