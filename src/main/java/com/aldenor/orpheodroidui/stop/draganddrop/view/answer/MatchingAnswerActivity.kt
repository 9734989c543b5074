/*
 * Shows a stop's answer screen, taking its text, message and banner colour from TourML and theme
 * properties whose keys depend on the VICTORY intent extra. Setup runs in a fixed order: restore
 * saved state, fill the UI, attach this view to the presenter, request the answer image, then add
 * the stop's points to the tour score. The image arrives through renderImage, which hides the
 * progress bar.
 */
package com.aldenor.orpheodroidui.stop.draganddrop.view.answer

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View

import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.scenarios.ScenarioManager
import com.aldenor.orpheodroidui.stop.StopActivity
import com.aldenor.orpheodroidui.stop.draganddrop.Optional

import kotlinx.android.synthetic.main.stop_draganddrop_matching_answer.*

class MatchingAnswerActivity : StopActivity(), MatchingAnswerView {

    // Stays -1 unless the saved state holds "PreviousPosition"; it is passed to the presenter's
    // loadAnswer.
    protected var previousPosition: Int = -1
    protected var isPlaying: Boolean = true

    private val presenter = MatchingAnswerPresenter()

    override fun initStopActivity(savedInstanceState: Bundle?) {
        setContentView(R.layout.stop_draganddrop_matching_answer)
        // Only keys present in the bundle are read, so absent ones keep their field defaults.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("PreviousPosition")) {
                previousPosition = savedInstanceState.getInt("PreviousPosition")
            }

            if (savedInstanceState.containsKey("IsPlaying")) {
                isPlaying = savedInstanceState.getBoolean("IsPlaying")
            }
        }
        initUi()
        // The presenter gets this view before loadAnswer is requested.
        presenter.setView(this)
        presenter.loadAnswer(mStop, mTour, previousPosition)
        updateScore()
    }

    private fun initUi(){
        answerTextView.text = TourMLManager.getInstance().getProperty(
            mStop, getPropKey("text"))
        answerMessageTextView.text = TourMLManager.getInstance().getProperty(
            mStop, getPropKey("message"))
        answerProgressBar.visibility = View.GONE

        // Picks the banner colour by outcome; when the matching theme property is null, the
        // background is left unchanged.
        if (isVictory() && ThemeManager.getInstance().getProperty(
                "theme_quizz_color_banner_right_answer") != null) {
            answerMessageTextView.setBackgroundColor(ThemeManager.getInstance().getProperty(
                "theme_quizz_color_banner_right_answer")!!)
        } else if (!isVictory() && ThemeManager.getInstance().getProperty(
                "theme_quizz_color_banner_wrong_answer") != null) {
            answerMessageTextView.setBackgroundColor(ThemeManager.getInstance().getProperty(
                "theme_quizz_color_banner_wrong_answer")!!)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the presenter after the activity's own teardown.
        presenter.destroy()
    }

    override fun pause() {
    }

    override fun resume() {
    }

    override fun finishActivity() {

    }

    override fun context(): Context {
        return this
    }

    override fun renderImage(bitmapOptional: Optional<Bitmap>) {
        answerProgressBar.visibility = View.GONE
        answerImageView.setImageBitmap(bitmapOptional.value)
    }

    private fun isVictory(): Boolean {
        // A missing VICTORY extra counts as a win, so the matching_answer_ keys are used.
        return intent.getBooleanExtra("VICTORY", true)
    }

    override fun getPropKey(suffix: String): String {
        // For example, with VICTORY false, getPropKey("points") gives "quizz_lose_points".
        return (if (isVictory()) "matching_answer_" else "quizz_lose_") + suffix
    }

    private fun updateScore() {
        Log.d("MatchingAnswerActivity", "updateScore()")
        val propKey = getPropKey("points")
        val points = TourMLManager.getInstance().getProperty(mStop,
            propKey)
        // A missing points property only logs. Text that is not an integer throws
        // NumberFormatException, which is logged, and the score is left unchanged.
        if (points != null) {
            try {
                val scoreValue = Integer.parseInt(points)
                ScenarioManager.addToScore(this, mTour, scoreValue)
            } catch (e: NumberFormatException) {
                Log.w("MatchingAnswerActivity", "updateScore: failed to parse points '$points'", e)
            }
        } else {
            Log.d("MatchingAnswerActivity", "updateScore: no score defined in $propKey")
        }
    }
    companion object {
        /**
         * Only the stop id is put under "stop"; without a VICTORY extra the screen shows the
         * victory texts.
         */
        fun getCallingIntent(context: Context, stopId: String): Intent {
            val detailIntent = Intent(context, MatchingAnswerActivity::class.java)
            detailIntent.putExtra("stop", stopId)
            return detailIntent
        }
    }

}
