/*
 * Tracks a visitor's progress through a tour: the visited stop ids, a running score and two lists
 * of collected bag items, all kept in the default SharedPreferences under keys that end with the
 * tour id. visitStop is the main entry point. For a stop not yet visited that is not itself a bag
 * item, it appends the id, adds the stop's "poi_score" value to the score, and moves connected
 * stops tagged "objet" or "indice" into the bag lists, which can push bubbles. Lists are stored as
 * JSON arrays through fetchList and saveList, so each update reads, changes and rewrites the whole
 * list. Other methods read this state back, style the chaining button from color properties, and
 * reset or restart a tour.
 */
package com.aldenor.orpheodroidui.scenarios;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.google.gson.Gson;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Connection;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.fragments.map.Marker;
import com.aldenor.orpheodroidui.presenters.AssetPresenter;
import com.aldenor.orpheodroidui.presenters.TourPresenter;
import com.aldenor.orpheodroidui.scenarios.score.ScoreActivity;
import com.aldenor.orpheodroidui.stop.StopIntentFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ScenarioManager {
    private static final String LOG_TAG = "ScenarioManager";
    /**
     * Set to true on the stop intents of bag-item bubbles built in pushBubbles.
     */
    public static final String EXTRA_STACK = "stack";

    // Keys for SharedPreferences
    private static final String PREF_VISITED_STOPS = "visited_stops";
    private static final String PREF_SCORE = "score";
    private static final String PREF_BAG_OBJECTS = "bag_objects";
    private static final String PREF_BAG_INDICES = "bag_indices";

    /**
     * Only the exact, case-sensitive string "true" enables chaining; a missing property or any
     * other value gives false.
     */
    public static boolean hasChaining(Tour tour) {
        String val = TourMLManager.getInstance().getProperty(tour, "tour_poi_chaining");
        return "true".equals(val);
    }

    public static void visitStop(@NonNull Context context,
                                 @NonNull Tour tour,
                                 @NonNull Stop stop) {
        String tourId = tour.getId();

        Log.d(LOG_TAG, "visitStop(" + tourId + ", " + stop.getId() + ")");
        // Read from preferences on every call; nothing is cached between calls.
        List<String> visitedStops = fetchList(context, getVisitedStopsKey(tourId));

        // Both the duplicate check and the bag-item check guard everything below, so a revisit or
        // a bag-item stop changes neither the visited list, the score nor the bags.
        if (!visitedStops.contains(stop.getId()) // Don't re-visit
                && !isBagItem(stop)) { // Bag items are not real stops
            // Add stop to visited list
            addToVisited(context, tourId, stop.getId());

            // Add score
            addToScore(context, tour, getStopScore(stop));

            // Add bag items
            addToBagObjects(context, tour, getStopItems(tour, stop, "objet"));
            addToBagIndices(context, tour, getStopItems(tour, stop, "indice"));
        }
    }

    public static String getLastVisitedStopId(@NonNull Context context, @NonNull String tourId) {
        List<String> visitedStops = fetchList(context, getVisitedStopsKey(tourId));
        // The list is in first-visit order, because visitStop never appends an id twice. The last
        // element is therefore the stop most recently visited for the first time; an empty list
        // gives null.
        return visitedStops.size() > 0
                ? visitedStops.get(visitedStops.size() - 1)
                : null;
    }

    public static List<String> getVisitedStopIds(Context context, String tourId) {
        return fetchList(context, getVisitedStopsKey(tourId));
    }

    public static boolean isVisited(Context context, String tourId, String stopId) {
        List<String> visitedIds = getVisitedStopIds(context, tourId);
        return visitedIds.contains(stopId);
    }

    /**
     * Returns the marker whose stop sits furthest along the visited list, or null. An introduction
     * marker met before any other match is taken even if it was never visited, so it acts as the
     * fallback.
     */
    public static Marker findLatestVisited(Context context, Tour tour, Collection<Marker> markers) {
        List<String> visitedIds = getVisitedStopIds(context, tour.getId());

        Marker result = null;
        int index = -1;

        for (Marker marker : markers) {
            // The intro is considered only while no result exists. If a visited marker came
            // earlier in the iteration, the intro is judged by its index alone below. marker.stop
            // must be non-null here.
            if (result == null && ScenarioManager.isIntro(tour,marker.stop.getId())) {
                index = visitedIds.indexOf(marker.stop.getId());
                result = marker;
            }
            // Make sure stop has been visited
            int curIndex = visitedIds.indexOf(marker.stop.getId());
            // Unvisited stops give -1 and never beat a visited one. The strict comparison lets the
            // earlier marker win a tie. Example: visited [intro, s1, s2] and markers in order s2,
            // intro gives s2 (index 2).
            if (curIndex > index) {
                index = curIndex;
                result = marker;
            }
        }

        return result;
    }

    /**
     * Compares the tour's "tour_poi_introduction_keycode" property with the "keycode" property of
     * the stop looked up by id.
     */
    public static boolean isIntro(Tour tour, String stopID){
        String introKeycode = TourMLManager.getInstance().getProperty(tour,"tour_poi_introduction_keycode");
        Stop introStop = TourMLManager.getInstance().getStopById(tour,stopID);
        String ourKeycode = TourMLManager.getInstance().getProperty(introStop,"keycode");

        return Objects.equals(introKeycode, ourKeycode);
    }

    /**
     * Reruns the full findLatestVisited scan on each call; stopId must be non-null.
     */
    public static boolean isLatestVisited(Context context, Tour tour, String stopId, Collection<Marker> markers) {
        Marker latest = findLatestVisited(context, tour, markers);
        return latest != null
                && latest.stop != null
                && stopId.equals(latest.stop.getId());
    }


    /**
     * Writes empty lists and a zero score instead of removing the keys; later reads return the
     * same empty state.
     */
    public static void resetTour(@NonNull Context context, @NonNull String tourId) {
        Log.d(LOG_TAG, "resetTour(" + tourId + ")");

        saveList(context, getVisitedStopsKey(tourId), new ArrayList<>());
        setScore(context, tourId, 0);
        saveList(context, getBagObjectsKey(tourId), new ArrayList<>());
        saveList(context, getBagIndicesKey(tourId), new ArrayList<>());
    }

    public static int getScore(@NonNull Context context, @NonNull String tourId) {
        return getPrefs(context).getInt(getScoreKey(tourId), 0);
    }

    /**
     * Each color property is read as a decimal int string, and 0 means "not provided". Background:
     * the stop's "chaining_bg_color", then the theme's "theme_tour_bg_color", then the app
     * default. Text: "chaining_fg_color", then "poi_color", then "tour_color", then the default. A
     * real color whose int value is 0 can never be chosen.
     */
    public static void styleChainingButton(Context context, Tour tour, Stop stop, TextView button) {

        // Retrieve and set background color
        int backgroundColorPOI = getColor(TourMLManager.getInstance().getProperty(stop,"chaining_bg_color"));
        int backgroundColorTour = ThemeManager.getInstance().getColor("theme_tour_bg_color", 0);
        int defaultBackgroundColor = context.getResources().getColor(R.color.background_default); // One last option incase no background colors are provided

        int buttonBackgroundColor = getFirstAvailableColor(backgroundColorPOI, backgroundColorTour, defaultBackgroundColor);

        // From API 21 the tint keeps the button's background drawable and only recolors it;
        // earlier versions replace the background with a flat color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            button.setBackgroundTintList(ColorStateList.valueOf(buttonBackgroundColor));
        } else {
            button.setBackgroundColor(buttonBackgroundColor);
        }

        // Retrieve and set text color
        int textColorChaining = getColor(TourMLManager.getInstance().getProperty(stop, "chaining_fg_color"));
        int textColorPOI = getColor(TourMLManager.getInstance().getProperty(stop, "poi_color"));
        int textColorTour = getColor(TourMLManager.getInstance().getProperty(tour, "tour_color"));
        int defaultTextColor = context.getResources().getColor(R.color.app_default_text_color); // One last options incase no other colors are provided


        int textColor = getFirstAvailableColor(textColorChaining, textColorPOI, textColorTour, defaultTextColor);

        button.setTextColor(textColor);
    }

    /**
     * True only if the map stop has a "marker" asset whose "poi_reference" equals the stop id
     * exactly (case-sensitive). A tour without a map stop gives false.
     */
    public static boolean hasMapMarker(Tour tour, Stop stop) {
        Stop mapStop = findMapStop(tour);
        if (mapStop != null) {
            List<Asset> assets = TourMLManager.getInstance()
                    .getAssets(tour, mapStop, "marker");
            for (Asset a : assets) {
                String poiReference = TourMLManager.getInstance()
                        .getProperty(a, "poi_reference");
                if (stop.getId().equals(poiReference)) return true;
            }
        }
        return false;
    }

    /**
     * A "map" stop is preferred; a "mapbox" stop is used only when no "map" stop exists.
     */
    private static Stop findMapStop(Tour tour) {
        Stop mapStop = findStopByType(tour, "map");
        if (mapStop == null) {
            mapStop = findStopByType(tour, "mapbox");
        }
        return mapStop;
    }

    public static Stop findScoreStop(Tour tour) {
        return findStopByType(tour, "score");
    }

    public static Stop findBagStop(Tour tour) {
        return findStopByType(tour, "bag");
    }

    public static List<String> getBagObjects(Context context, String tourId) {
        return fetchList(context, getBagObjectsKey(tourId));
    }

    public static List<String> getBagIndices(Context context, String tourId) {
        return fetchList(context, getBagIndicesKey(tourId));
    }

    /**
     * Example: only the introduction visited gives size 1, so false; one more stop gives true.
     */
    public static boolean isTourStarted(Context context, String tourId) {
        List<String> visitedStops = fetchList(context, getVisitedStopsKey(tourId));
        // More than the introduction stop should be visited
        return visitedStops.size() > 1;
    }

    /**
     *  Functions for handling bag items
     */

    // True if a tour item is a bag item
    public static boolean isBagItem(Stop stop) {
        // Any non-empty "poi_bag_type" counts, not only the "objet" and "indice" types collected
        // by visitStop.
        String val = TourMLManager.getInstance().getProperty(stop, "poi_bag_type");
        return !TextUtils.isEmpty(val);
    }


    /**
     *  Restart a tour with an alert dialog
     */
    public static void confirmRestartTour(Context context, Tour tour) {
        // The message comes from the "chaining_restart" translation. "No" only dismisses the
        // dialog; "yes" wipes the tour's stored progress and starts it again.
        new AlertDialog.Builder(context)
                .setMessage(TranslationManager.getInstance().getTranslationForDefaultLocale(context, "chaining_restart"))
                .setNegativeButton(R.string.ui_no, (dialog, id) -> {
                    dialog.dismiss();
                })
                .setPositiveButton(R.string.ui_yes, (dialog,id) -> {
                    restartTour(context, tour);
                })
                .show();
    }

    /**
     * Stored progress is reset before the tour starts, so the new run begins with no visited
     * stops, a zero score and empty bags. When called from the score screen, that activity is
     * finished before the tour is started.
     */
    private static void restartTour(Context context, Tour tour) {
        ScenarioManager.resetTour(context, tour.getId());
        TourPresenter tp = new TourPresenter();
        if(context instanceof ScoreActivity) {
            ((ScoreActivity) context).finish();
        }
        tp.startTourDirectly(context, tour, true);
    }

    // Update possibly shared lists

    private static void addToList(Context context, String key, Collection<String> list) {
        // An empty collection causes no write. This method never removes duplicates, so callers
        // must filter first (addToVisited relies on visitStop's check).
        if (list.size() > 0) {
            List<String> l = fetchList(context, key);
            l.addAll(list);
            saveList(context, key, l);
        }
    }

    /**
     * apply() commits to memory at once and writes to disk in the background, so a getScore right
     * after this sees the new value.
     */
    private static void setScore(@NonNull Context context, @NonNull String tourId, int score) {
        Log.d(LOG_TAG, "setScore(" + tourId + ", " + score + ")");
        getPrefs(context).edit()
                .putInt(getScoreKey(tourId), score)
                .apply();
    }

    // Update specific lists

    private static void addToVisited(Context context, String tourId, String stopId) {
        addToList(context, getVisitedStopsKey(tourId), Collections.singleton(stopId));
    }

    private static void addToBagObjects(Context context, Tour tour, List<String> objects) {
        // Changes the caller's list in place, so the bubbles below are pushed only for ids that
        // were not already stored.
        objects.removeAll(getBagObjects(context, tour.getId()));
        addToList(context, getBagObjectsKey(tour.getId()), objects);

        // "Save", "Tag" or "push" bubble
        Drawable d = ContextCompat.getDrawable(context, R.drawable.title_bag);
        pushBubbles(context, tour, objects, d);
    }

    private static void addToBagIndices(Context context, Tour tour, List<String> indices) {
        indices.removeAll(getBagIndices(context, tour.getId()));
        addToList(context, getBagIndicesKey(tour.getId()), indices);

        // "Save", "Tag" or "push" bubble
        Drawable d = ContextCompat.getDrawable(context, R.drawable.title_clue);
        pushBubbles(context, tour, indices, d);
    }

    /**
     * For each item that has an "image" asset, the bubble is pushed from the asset-load callback,
     * and only if StopIntentFactory returns an intent. Items without an image are stored but not
     * announced. context must be an Activity whenever an image asset exists, or the cast throws
     * ClassCastException.
     */
    private static void pushBubbles(Context context, Tour tour, List<String> stopIds, Drawable d) {
        for (String stopId : stopIds) {
            Stop stop = TourMLManager.getInstance().getStopById(tour, stopId);
            Asset a = TourMLManager.getInstance().getAsset(tour, stop, "image");
            if (a != null) {
                AssetPresenter assetPresenter = new AssetPresenter();
                // One bubble per item that has an "image" asset and a screen for its view; other
                // items are stored but not announced.
                assetPresenter.getBitmapFromAsset(context, a, bitmap -> {
                    Intent i = StopIntentFactory.createStopActivityIntent((Activity) context, stop);
                    if (i != null) {
                        i.putExtra(EXTRA_STACK, true);
                        BubbleManager.instance.push(context, stop.getTitle(), d, i);
                    }
                });
            }
        }
    }

    public static void addToScore(@NonNull Context context, @NonNull Tour tour, int score) {
        String tourId = tour.getId();
        Log.d(LOG_TAG, "addToScore(" + tourId + ", " + score + ")");
        // Zero changes nothing. Negative values are applied too, lowering the stored total.
        if (score != 0) {
            // Update score
            setScore(context, tourId, getScore(context, tourId) + score);

            // "Save", "Tag" or "push" score bubble; a tour without a score stop shows none
            Drawable d = ContextCompat.getDrawable(context, R.drawable.title_score);
            Stop scoreStop = ScenarioManager.findScoreStop(tour);
            if (scoreStop != null) {
                Intent i = ScoreActivity.createIntent(context, scoreStop.getId());
                // The bubble shows the change, not the new total. Example: +5 with
                // "score_unit_plural" set to "points" gives "5 points".
                BubbleManager.instance.push(context, formatScore(scoreStop, score), d, i);
            }
        }
    }

    // Score formatting

    /**
     * Parameters score_unit and score_unit_plural defined in Score POI
     */
    public static String formatScore(Stop scoreStop, int score) {
        TourMLManager tml = TourMLManager.getInstance();

        String unitSingular = tml.getProperty(scoreStop, "score_unit");
        String unitPlural = tml.getProperty(scoreStop, "score_unit_plural");

        String unit = "";

        // Example: a score of 1 with only "score_unit" set to "point" gives "1 point"; 3 gives "3
        // points" by adding "s". Zero and negative scores use the singular, and with no unit at
        // all the text is the number followed by a space.
        if (score <= 1) {
            if (unitSingular != null) {
                unit = unitSingular;
            }
        } else {
            if (unitPlural != null) {
                unit = unitPlural;
            } else if (unitSingular != null) {
                unit = unitSingular + "s";
            }
        }

        return String.format("%d %s", score, unit);
    }

    /**
     * Backend for reading and writing list of strings
     */

    private static List<String> fetchList(@NonNull Context context, @NonNull String key) {
        String json = getPrefs(context).getString(key, null);
        // A missing key gives null JSON, which Gson turns into null and which is replaced by an
        // empty list. The returned list is modified in place by addToList.
        List<String> result = new Gson().fromJson(json, List.class); // Relies on saveList(...) storing a JSON array
        if (result == null) {
            result = new ArrayList<>();
        }
        return result;
    }

    private static void saveList(@NonNull Context context,
                                 @NonNull String key,
                                 @NonNull List<String> events) {
        String json = new Gson().toJson(events);

        getPrefs(context).edit()
                .putString(key, json)
                .apply();
    }


    // Utils

    private static SharedPreferences getPrefs(@NonNull Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static String getVisitedStopsKey(@NonNull String tourId) {
        // Example: tour id "t1" gives "visited_stops_t1"; the other key builders follow the same
        // prefix + "_" + id pattern.
        return PREF_VISITED_STOPS + "_" + tourId;
    }

    private static String getScoreKey(@NonNull String tourId) {
        return PREF_SCORE + "_" + tourId;
    }

    private static String getBagObjectsKey(@NonNull String tourId) {
        return PREF_BAG_OBJECTS + "_" + tourId;
    }

    private static String getBagIndicesKey(@NonNull String tourId) {
        return PREF_BAG_INDICES + "_" + tourId;
    }

    /**
     * Expects a decimal integer string such as "-16777216" (opaque black). A missing property
     * gives 0, which is treated as "no color"; text parseInt cannot read throws
     * NumberFormatException.
     */
    private static int getColor(String color) {
        return color == null
                ? 0
                : Integer.parseInt(color); // color int is sent as a String
    }

    /**
     * Returns the first non-zero argument in order, or 0 if all are zero or none are passed.
     */
    private static int getFirstAvailableColor(int... colors) {
        for (int color : colors) {
            if (color != 0) {
                return color;
            }
        }
        return 0;
    }

    private static int getStopScore(Stop stop) {
        int score = 0;

        // A missing or non-integer "poi_score" leaves the score at 0; a parse failure is only
        // logged.
        String scoreStr = TourMLManager.getInstance().getProperty(stop, "poi_score");

        if (scoreStr != null) {
            try {
                score = Integer.parseInt(scoreStr);
            } catch (NumberFormatException e) {
                Log.w(LOG_TAG, "Failed to parse score", e);
            }
        }

        return score;
    }

    // Scans the tour data for items of a given type that are connected from this stop.
    private static List<String> getStopItems(Tour tour, Stop stop, String type) {
        TourMLManager mgr = TourMLManager.getInstance();

        List<String> result = new ArrayList<>();

        for (Connection conn : tour.getConnectionList()) {
            // The source id is matched ignoring case. Connections to unknown stops are skipped.
            // The bag type must match exactly, and results keep the order of the tour's connection
            // list.
            if (conn.getSrcId().equalsIgnoreCase(stop.getId())) {
                Stop connStop = mgr.getStopById(tour, conn.getDestId());
                if (connStop != null) { // Make sure destination exists
                    String bagType = mgr.getProperty(connStop, "poi_bag_type");
                    if (TextUtils.equals(bagType, type)) {
                        if (!result.contains(connStop.getId())) { // Don't add twice
                            result.add(connStop.getId());
                        }
                    }
                }
            }
        }
        return result;
    }

    private static Stop findStopByType(Tour tour, String type) {
        // Returns the first stop in list order whose view matches, ignoring case, or null. Every
        // stop's view must be non-null.
        for (Stop stop : tour.getStopList()) {
            if (stop.getView().equalsIgnoreCase(type)) return stop;
        }
        return null;
    }
}
