/*
 * Robolectric tests of the stop screens. setUp loads one English tour whose stops and assets cover
 * each view type, and a bare Activity serves as the host for StopLauncher and StopIntentFactory.
 * The tests open stops by id, by Stop object or by keycode. They then check which activity started
 * next, what the card screen shows or hides, how list items choose their colours, and which
 * launches are broadcast locally.
 */
package com.aldenor.orpheodroidui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewPager
import android.view.View
import android.webkit.WebView
import android.widget.TextView

import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidui.scenarios.score.ScoreActivity
import com.aldenor.orpheodroidui.stop.StopIntentFactory
import com.aldenor.orpheodroidui.stop.StopLauncher
import com.aldenor.orpheodroidui.stop.card.StopCardActivity
import com.aldenor.orpheodroidui.stop.player.StopAudioActivity
import com.aldenor.orpheodroidui.stop.player.StopVideoActivity
import com.aldenor.orpheodroidui.stop.slideshow.StopSlideShowActivity
import com.aldenor.orpheodroidutils.slideshow.ImagePagerAdapter

import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StopScreensTest {
    /**
     * The context that stops are launched from; its isFinishing shows whether a launch closed it.
     */
    private lateinit var host: Activity

    @Before
    fun setUp() {
        prepareHost()
        // Stop card carries two images, a video with its thumbnail, an audio, and a list asset
        // whose poi_ref entries name lyre, intro and map. The html text is escaped so it stays
        // text inside the XML. The map view has no screen and off is inactive, which the launcher
        // test relies on. clip reuses img1 and the video but has no thumbnail.
        load(tour("t", "en",
                stop("card", "card", "Vase", props("cartel_title" to "Vase", "cartel_date" to "450 BC",
                        "html" to "&lt;p&gt;Red&lt;/p&gt;", "audio_open_poi_when_media_finished" to "lyre"),
                        ref("img1", "image"), ref("img2", "image"), ref("video", "video_media"),
                        ref("thumb", "video_thumbnail"), ref("audio", "audio_media"), ref("list", "list")),
                stop("lyre", "audio", "Lyre", props("keycode" to "7")),
                stop("intro", "card", "Intro"),
                stop("map", "map", "Map"),
                stop("off", "Poi Inactive", "Off"),
                asset("img1", png("img1", 40, 30)), asset("img2", png("img2", 30, 40)),
                asset("thumb", png("thumb", 64, 36)), asset("video", file("video")),
                asset("audio", file("audio")),
                asset("list", null, props("list_title" to "See also", "poi_ref" to "lyre", "poi_ref" to "intro", "poi_ref" to "map")),
                stop("clip", "card", "Clip", ref("img1", "image"), ref("video", "video_media"))))
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * Class name of the next activity the app started, or null if none. Each call takes one entry
     * off Robolectric's queue of started intents.
     */
    private fun startedScreen() = shadowOf(app).nextStartedActivity?.component?.className

    @Test
    fun theCardShowsItsPartsAndOpensWhatIsTappedOrWhatFollowsItsAudio() {
        StopLauncher.openStop(host, "card")
        val card = next<StopCardActivity>()!!
        val pager = card.findViewById<ViewPager>(R.id.stop_audio_pager)

        // The video thumbnail comes first, then the images in ref order, giving sizes 64x36, 40x30
        // and 30x40.
        assertEquals(listOf(64 to 36, 40 to 30, 30 to 40), (pager.adapter as ImagePagerAdapter).bitmaps.map { it.width to it.height })
        assertTrue(texts(card).containsAll(listOf("Vase", "450 BC", "See also", "Lyre", "Intro")))
        // The escaped html property reaches the WebView as real markup.
        assertTrue(shadowOf(card.findViewById<WebView>(R.id.stop_card_description)).lastLoadData.data.contains("<p>Red</p>"))
        pager.currentItem = 0
        // Item 0 is the video thumbnail, so tapping it starts the video screen.
        pager.getChildAt(0).performClick()
        assertEquals(StopVideoActivity::class.java.name, startedScreen())
        pager.currentItem = 1
        // Item 1 is the first image; tapping it opens a slideshow that shows just that image,
        // 40x30.
        pager.getChildAt(0).performClick()
        val slideshow = next<StopSlideShowActivity>()!!
        val shown = views(slideshow.window.decorView).filterIsInstance<ViewPager>().single().adapter as ImagePagerAdapter
        assertEquals(listOf(40 to 30), shown.bitmaps.map { it.width to it.height })
        // After two seconds of main-looper time, a screen has started for lyre, the stop named by
        // audio_open_poi_when_media_finished. lyre's view is audio, so that screen is the audio
        // one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(StopAudioActivity::class.java.name, startedScreen())
        press(card, "Intro")
        // intro's view is card, so tapping its list entry opens another card screen.
        assertEquals(StopCardActivity::class.java.name, startedScreen())
        press(card, "Map")
        // map has no screen, so tapping its entry starts nothing.
        assertNull(startedScreen())
        StopLauncher.openStop(host, "clip")
        // clip has no video thumbnail, so its first pager item is img1, and tapping it opens the
        // slideshow instead of the video.
        next<StopCardActivity>()!!.findViewById<ViewPager>(R.id.stop_audio_pager).getChildAt(0).performClick()
        assertEquals(StopSlideShowActivity::class.java.name, startedScreen())
    }

    @Test
    fun stopsOpenByStopIdOrKeycodeAndOnlyLaunchesAreBroadcast() {
        val heard = mutableListOf<String>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Each broadcast is recorded as the stop id followed by the triggered flag, for
                // example cardfalse.
                heard += intent.getStringExtra(StopLauncher.EXTRA_STOP_ID) + intent.getBooleanExtra(StopLauncher.EXTRA_IS_TRIGGERED, false)
            }
        }, IntentFilter(StopLauncher.BROADCAST_ON_STOP_OPENED))
        // The tour that setUp loaded.
        val tour = com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager.getInstance().currentTour

        assertTrue(StopLauncher.openStop(host, tour.stopList[0]))
        // The last argument marks the launch as triggered, which is heard as lyretrue.
        assertTrue(StopLauncher.openStop(host, "lyre", tour, false, true))
        // Keycode 7 resolves to lyre.
        assertTrue(StopLauncher.openStop(host, 7))
        // An unknown id or keycode returns false and sends no broadcast.
        assertFalse(StopLauncher.openStop(host, "nothing"))
        assertFalse(StopLauncher.openStop(host, 8))
        // map exists but has no screen, so the call returns false and shows a toast naming the
        // stop.
        assertFalse(StopLauncher.openStop(host, "map"))
        assertEquals("Unknown Stop map", ShadowToast.getTextOfLatestToast())
        // Clears the recorded toasts, so the null below shows that off raised none.
        ShadowToast.reset()
        assertFalse(StopLauncher.openStop(host, "off"))
        assertNull(ShadowToast.getLatestToast())
        // The broadcasts are delivered on the main looper, so it is idled before heard is read.
        shadowOf(Looper.getMainLooper()).idle()

        // Only the three successful launches are heard, in launch order.
        assertEquals(listOf("cardfalse", "lyretrue", "lyrefalse"), heard)
        // None of the launches so far closed the host.
        assertFalse(host.isFinishing)
        // The new tour sets tour_poi_chaining to true, and under it opening a stop also finishes
        // the host.
        load(tour("chain", "en", props("tour_poi_chaining" to "true"), stop("s", "audio", "S")))
        assertTrue(StopLauncher.openStop(host, "s"))
        assertTrue(host.isFinishing)
    }

    @Test
    fun eachViewHasItsScreenWhateverItsCase() {
        // The keys differ in case, so matching must ignore case. map and a null view both map to
        // no intent.
        val screens = mapOf("card" to StopCardActivity::class.java, "AUDIO" to StopAudioActivity::class.java,
                "Video" to StopVideoActivity::class.java, "slideshow" to StopSlideShowActivity::class.java,
                "score" to ScoreActivity::class.java, "map" to null, null to null)
        for ((view, screen) in screens) {
            // The intent carries the stop id and the id t of the current tour as the extras stop
            // and tour.
            val intent = StopIntentFactory.createStopActivityIntent(host, Stop("s", view, "S"))
            assertEquals(screen?.name, intent?.component?.className)
            if (intent != null) assertEquals("s" to "t", intent.getStringExtra("stop") to intent.getStringExtra("tour"))
        }
        // A slideshow opened from the card stop's intent shows only that stop's image refs, 40x30
        // and 30x40, and leaves out the video thumbnail.
        val slideshow = Robolectric.buildActivity(StopSlideShowActivity::class.java,
                StopIntentFactory.createStopActivityIntent(host, Stop("card", "slideshow", "Vase"))).setup().get()
        val pager = views(slideshow.window.decorView).filterIsInstance<ViewPager>().single()
        assertEquals(listOf(40 to 30, 30 to 40), (pager.adapter as ImagePagerAdapter).bitmaps.map { it.width to it.height })
    }

    @Test
    fun aCardWithoutImagesAudioCartelOrTextsHidesThoseParts() {
        // intro has no refs and no properties, so every section checked below must be GONE.
        StopLauncher.openStop(host, "intro")
        val card = next<StopCardActivity>()!!

        for (id in listOf(R.id.stop_card_stop_audio_layout, R.id.stop_card_mediacontroller, R.id.stop_card_cartel,
                R.id.stop_card_description, R.id.stop_card_cartel_separator, R.id.stop_card_description_separator,
                R.id.stop_card_audio_transcription_separator, R.id.stop_card_audio_transcription)) {
            assertEquals(View.GONE, card.findViewById<View>(id).visibility)
        }
    }

    @Test
    fun listItemsTakeTheStopsLookThenTheThemesThenTheTours() {
        // List 1's text colour comes from a stop property, and list 2's from the theme. Each
        // item's background comes from the tour's tour_color.
        load(tour("t", "en", props("tour_color" to "-65536"),
                stop("a", "card", "A", props("card_list1_text_color" to "-16711936",
                        "card_list2_thumbnail_type" to "FullWidthFixedHeight"), ref("l1", "list"), ref("l2", "list")),
                stop("b", "card", "B", ref("th", "poi_thumbnail")),
                asset("l1", null, props("poi_ref" to "b")), asset("l2", null, props("poi_ref" to "b")),
                asset("th", png("th", 8, 8))),
                theme = props("theme_list_item_text_color" to "-256", "theme_list_thumbnail_type" to "LeftAlign"))
        StopLauncher.openStop(host, "a")
        val card = next<StopCardActivity>()!!
        // Each list ref gets its own stop_card_list_layout, whose first child is the item view, in
        // ref order.
        val items = views(card.window.decorView).filter { it.id == R.id.stop_card_list_layout }.map { (it as android.view.ViewGroup).getChildAt(0) }

        val leftAlign = items[0].findViewById<TextView>(R.id.list_item_text)
        assertEquals(-16711936, leftAlign.currentTextColor)
        // No stop or theme background colour is given, so the item uses tour_color.
        assertEquals(-65536, (items[0].findViewById<View>(R.id.list_item_layout).background as android.graphics.drawable.ColorDrawable).color)
        val fullWidth = items[1].findViewById<TextView>(R.id.list_item_text)
        assertEquals(-256, fullWidth.currentTextColor)
        // List 2 uses the stop's FullWidthFixedHeight thumbnail type, and its gradient view is
        // hidden.
        assertEquals(View.GONE, items[1].findViewById<View>(R.id.list_item_view_gradient).visibility)
    }
}
