/*
 * Checks the screen shown after a quiz answer. setUp loads a tour whose stop "q" holds the win and
 * lose texts, points, an image and an audio asset, with a score stop, and a theme giving a banner
 * colour for each outcome. answer opens that screen for "q" and runs the main looper; the
 * "VICTORY" extra is put only when a value is given, so null opens the screen without one.
 */
package com.aldenor.orpheodroidui

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.widget.ImageView

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence
import com.aldenor.orpheodroidui.scenarios.ScenarioManager
import com.aldenor.orpheodroidui.stop.draganddrop.MediaHelper
import com.aldenor.orpheodroidui.stop.draganddrop.view.answer.MatchingAnswerActivity

import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class MatchingAnswerTest {

    @Before
    fun setUp() {
        prepareHost()
        // The lose points "many" are no number; the loss test expects them to leave the score at
        // 0.
        load(tour("t", "en", stop("q", "game", "Quiz", props("matching_answer_text" to "Right!",
                "matching_answer_message" to "Well done", "matching_answer_points" to "3", "quizz_lose_text" to "Wrong",
                "quizz_lose_message" to "Try again", "quizz_lose_points" to "many"),
                ref("img", "matching_answer_image"), ref("snd", "matching_answer_audio")),
                stop("score", "score", "Score"), asset("img", png("answer", 12, 9)), asset("snd", file("sound"))),
                theme = props("theme_quizz_color_banner_right_answer" to "-16711936", "theme_quizz_color_banner_wrong_answer" to "-65536"))
    }

    private fun answer(victory: Boolean?): MatchingAnswerActivity {
        val intent = MatchingAnswerActivity.getCallingIntent(app, "q")
        victory?.let { intent.putExtra("VICTORY", it) }
        return Robolectric.buildActivity(MatchingAnswerActivity::class.java, intent).setup().get()
                .also { shadowOf(Looper.getMainLooper()).idle() }
    }

    /**
     * The banner colour is the ColorDrawable behind the message text.
     */
    private fun MatchingAnswerActivity.banner() = (findViewById<android.view.View>(R.id.answerMessageTextView).background as ColorDrawable).color

    @Test
    fun aWinShowsItsTextsImageAndBannerPlaysItsAudioAndAddsItsPoints() {
        val screen = answer(null)

        // Only the first two texts are compared, message before title.
        assertEquals(listOf("Well done", "Right!"), texts(screen).take(2))
        // The theme's colour for a right answer.
        assertEquals(-16711936, screen.banner())
        val image = (screen.findViewById<ImageView>(R.id.answerImageView).drawable as BitmapDrawable).bitmap
        assertEquals(12 to 9, image.width to image.height)
        // One source handed to a player means the answer's audio started once.
        assertEquals(1, played.size)
        // The 3 points of matching_answer_points go to tour t's score.
        assertEquals(3, ScenarioManager.getScore(app, "t"))
    }

    @Test
    fun aLossShowsTheLoseTextsAndBannerAndPointsThatAreNoNumberChangeNothing() {
        val screen = answer(false)

        // A loss shows these two texts and nothing else.
        assertEquals(listOf("Try again", "Wrong"), texts(screen))
        assertEquals(-65536, screen.banner())
        assertEquals(0, ScenarioManager.getScore(app, "t"))
    }

    @Test
    fun audioThatIsMissingOrFailsToPlayIsLeftWithoutACrash() {
        // With its file deleted, the audio cannot be downloaded, and the screen is then opened
        // with that failure.
        java.io.File(app.cacheDir, "sound").delete()
        val audio = TourMLManager.getInstance().currentTour.assetList[1]
        MediaHelper.downloadAsset(app, audio, DataFilesPersistence(app)).test().assertError(java.io.IOException::class.java)
        answer(null)
        // The file comes back, but the player now gets no media info for it, so this opening meets
        // a playback failure instead.
        file("sound")
        ShadowMediaPlayer.setMediaInfoProvider { null }
        answer(null)

        // Neither failure reached RxJava's global error handler.
        assertEquals(emptyList<Throwable>(), rxErrors)
    }
}
