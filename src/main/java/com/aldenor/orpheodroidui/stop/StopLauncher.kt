/*
 * Opens the screen for a tour stop and announces it over a local broadcast. The stop can be given
 * as an object, a UUID or a keycode. The UUID and keycode overloads look the stop up in the given
 * tour and return false when nothing matches; otherwise they defer to the Stop overload. That
 * overload gets an intent from StopIntentFactory, starts the activity, may finish the caller, then
 * broadcasts the opening.
 */
package com.aldenor.orpheodroidui.stop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import android.widget.Toast

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidmodel.tourml.Tour
import com.aldenor.orpheodroidui.scenarios.ScenarioManager

class StopLauncher {

    companion object {

        const val EXTRA_STOP_ID = "EXTRA_STOP_ID"
        const val EXTRA_IS_TRIGGERED = "EXTRA_IS_TRIGGERED"
        /**
         * Action of the local broadcast sent after a stop activity starts; it carries
         * EXTRA_STOP_ID and EXTRA_IS_TRIGGERED.
         */
        const val BROADCAST_ON_STOP_OPENED = "BROADCAST_ON_STOP_OPENED"

        @JvmStatic
        @JvmOverloads
        fun openStop(activity: Activity, stop: Stop, tour: Tour = TourMLManager.getInstance().currentTour, isIntro: Boolean = false, isTriggered: Boolean = false): Boolean {
            val intent = StopIntentFactory.createStopActivityIntent(activity, stop)
            if (intent == null) {
                //handle Poi not supported
                val stopView = stop.view
                // A stop whose view is null, or "Poi Inactive" in any case, fails without a toast;
                // any other unsupported view is reported to the user.
                if (stopView != null && !stopView.equals("Poi Inactive", ignoreCase = true)) {
                    Toast.makeText(activity, "Unknown Stop " + stop.view, Toast.LENGTH_LONG).show()
                }
                return false
            } else {
                // The intro flag reaches the launched activity only as this extra.
                intent.putExtra("EXTRA_STOP_IS_INTRO", isIntro)
                activity.startActivity(intent)
            }
            // With chaining, the calling activity is finished so it drops out of the back stack
            // behind the newly started stop.
            if (ScenarioManager.hasChaining(tour)) {
                activity.finish()
            }
            // Sent only on success, after startActivity, so listeners never hear of stops that
            // failed to open.
            onStopOpened(activity, stop, isTriggered)
            return true
        }

        @JvmStatic
        @JvmOverloads
        fun openStop(activity: Activity, stopUUID: String, tour: Tour = TourMLManager.getInstance().currentTour, isIntro: Boolean = false, isTriggered: Boolean = false): Boolean {
            val stop = TourMLManager.getInstance().getStopById(tour, stopUUID)
            return if (stop == null) false else openStop(activity, stop, tour, isIntro, isTriggered)
        }

        @JvmStatic
        @JvmOverloads
        fun openStop(activity: Activity, stopKeycode: Int, tour: Tour = TourMLManager.getInstance().currentTour, isIntro: Boolean = false, isTriggered: Boolean = false): Boolean {
            val stop = TourMLManager.getInstance().getStopByKeycode(tour, stopKeycode)
            return if (stop == null) false else openStop(activity, stop, tour, isIntro, isTriggered)
        }

        private fun onStopOpened(context: Context, stop: Stop, isTriggered: Boolean) {
            val intent = Intent(BROADCAST_ON_STOP_OPENED).apply {
                putExtra(EXTRA_IS_TRIGGERED, isTriggered)
                putExtra(EXTRA_STOP_ID, stop.id)
            }
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(intent)
        }
    }
}
