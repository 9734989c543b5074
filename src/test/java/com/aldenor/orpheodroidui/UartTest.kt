/*
 * Robolectric tests of language and tour switching driven by force-route commands. command
 * broadcasts ACTION_FORCE_ROUTE with an id and returns the next started activity. restart checks
 * the boot, language and switch screens that a handled command starts, and returns what comes
 * after them. Each test begins with two one-stop tours, English and French, written to the
 * document file.
 */
package com.aldenor.orpheodroidui

import android.app.Activity
import android.content.Intent
import android.os.Looper

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidui.languages.LanguagesActivity
import com.aldenor.orpheodroidui.languages.uart.UartLanguageSwitchActivity
import com.aldenor.orpheodroidui.menu.MenuActivity
import com.aldenor.orpheodroidui.stop.card.StopCardActivity

import fr.orpheo.uartreceiver.CommandReceiver

import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.io.File

/** Runs with the shipped res/raw/uart_config.json: en default 1, tour1 2; fr default 11, tour1 12. */
@RunWith(RobolectricTestRunner::class)
class UartTest {
    /**
     * Cast so the tests can read the chosen language.
     */
    private val application get() = app as OrpheoApplication

    @Before
    fun setUp() {
        prepareHost()
        // As in a new process: no document is loaded yet (the manager outlives a test).
        TourMLManager::class.java.getDeclaredField("currentApplication").apply { isAccessible = true }.set(TourMLManager.getInstance(), null)
        // Both tours give keycode 1 as their introduction, and each intro stop has that keycode,
        // so a tour id lands on intro-en or intro-fr.
        val intro = props("tour_poi_introduction_keycode" to "1")
        File(app.filesDir, app.getString(R.string.tourml_file_name)).writeText("<TourSet>" +
                tour("tour1-en", "en", intro, stop("intro-en", "card", "Welcome", props("keycode" to "1"))) +
                tour("tour1-fr", "fr", intro, stop("intro-fr", "card", "Bienvenue", props("keycode" to "1"))) + "</TourSet>")
    }

    private fun command(id: Int): Activity? {
        // Only the id is sent; the receiver reads a missing type as 0.
        app.sendBroadcast(Intent(CommandReceiver.ACTION_FORCE_ROUTE).putExtra(CommandReceiver.EXTRA_ID, id))
        // Runs the receiver and whatever it starts before the next activity is read.
        shadowOf(Looper.getMainLooper()).idle()
        return next()
    }

    /** The host's part of a restart: boot, the language screen, then what the switch screen opens. */
    private fun restart(boot: Activity?): Activity? {
        // Boot must be started with CLEAR_TASK, so the earlier screens are dropped.
        assertTrue(boot is BootActivity && boot.intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(next<Activity>() is LanguagesActivity)
        assertTrue(next<Activity>() is UartLanguageSwitchActivity)
        return next()
    }

    @Test
    fun aCommandRestartsTheAppInItsLanguageAndTourOnce() {
        Robolectric.buildActivity(BootActivity::class.java).setup()
        press(next<LanguagesActivity>()!!, "English")
        next<MenuActivity>()

        // 12 is French with tour1, so the restart lands on the French intro card.
        val stop = restart(command(12)) as StopCardActivity

        assertEquals("intro-fr", stop.intent.getStringExtra("stop"))
        assertEquals("fr", application.language.lang)
        assertEquals("tour1-fr", TourMLManager.getInstance().currentTour.id)
        // Repeating the same command starts nothing.
        assertNull(command(12))
    }

    @Test
    fun idsGiveALocaleWithOrWithoutATourAndUnknownOrEarlyCommandsAreIgnored() {
        // A command sent before any boot is ignored.
        assertNull(command(12))
        Robolectric.buildActivity(BootActivity::class.java).setup()
        next<LanguagesActivity>()

        // 11 is French without a tour, so the switch opens the menu, yet tour1-fr still becomes
        // current.
        assertTrue(restart(command(11)) is MenuActivity)
        assertEquals("fr" to "tour1-fr", application.language.lang to TourMLManager.getInstance().currentTour.id)
        // Both the unknown id 99 and a repeat of the current 11 are ignored.
        assertNull(command(99))
        assertNull(command(11))
        // 2 switches back to English with tour1 and opens its intro card.
        assertTrue(restart(command(2)) is StopCardActivity)
        assertEquals("en", application.language.lang)
    }
}
