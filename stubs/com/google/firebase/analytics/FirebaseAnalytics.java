/*
 * STAND-IN for Firebase Analytics (com.google.firebase.analytics), an analytics service that
 * isn't served here: it only logs the screens that the app reports.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class FirebaseAnalytics {

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.i("FirebaseAnalytics", "screen " + screenName + " (" + screenClassOverride + ")");
    }
}
