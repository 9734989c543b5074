package com.aldenor.orpheodroidui.stop

import android.app.Activity
import android.content.Intent

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidui.scenarios.score.ScoreActivity
import com.aldenor.orpheodroidui.stop.card.StopCardActivity
import com.aldenor.orpheodroidui.stop.player.StopAudioActivity
import com.aldenor.orpheodroidui.stop.player.StopVideoActivity
import com.aldenor.orpheodroidui.stop.slideshow.StopSlideShowActivity


object StopIntentFactory {

    /** The screen of each stop view, in lower case. */
    private val SCREENS = mapOf(
            "card" to StopCardActivity::class.java,
            "audio" to StopAudioActivity::class.java,
            "video" to StopVideoActivity::class.java,
            "slideshow" to StopSlideShowActivity::class.java,
            "score" to ScoreActivity::class.java)

    /**
     * The intent that opens the stop in the screen of its view (case ignored), with the extras
     * "stop" and "tour" (the current tour), or null when no screen handles the view.
     */
    @JvmStatic
    fun createStopActivityIntent(activity: Activity, stop: Stop): Intent? {
        val screen = SCREENS[stop.view?.lowercase()] ?: return null
        return Intent(activity, screen)
                .putExtra("stop", stop.id)
                .putExtra("tour", TourMLManager.getInstance().currentTour?.id)
    }
}
