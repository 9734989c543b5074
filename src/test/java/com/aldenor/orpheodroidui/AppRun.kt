package com.aldenor.orpheodroidui

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import fr.orpheo.uartreceiver.CommandReceiver

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

import java.io.File
import java.time.Duration

/**
 * The start, not a test: runs the app in Robolectric, the host, from its launcher with the TourML
 * document of -Dtourml, and does the host's part. It starts each screen that the app asks for,
 * plays media, and runs the steps of -Dsteps ('|' between them): a text presses the view showing
 * it, "page:N" taps page N of the gallery, "wait:MS" lets MS milliseconds pass, "uart:TYPE:ID"
 * delivers a UART command, "back" closes the showing dialog, else presses back. It prints each screen.
 */
@RunWith(RobolectricTestRunner::class)
class AppRun {
    private val screens = mutableListOf<ActivityController<out Activity>>()
    private val stopped = mutableSetOf<ActivityController<out Activity>>()
    private var lastToast: Toast? = null
    private val top: Activity get() = screens.last().get()

    @Test
    fun run() {
        File(System.getProperty("tourml")).copyTo(File(app.filesDir, app.getString(R.string.tourml_file_name)), true)
        prepareHost()
        ShadowMediaPlayer.setMediaInfoProvider {
            println("  (media: a player plays)")
            ShadowMediaPlayer.MediaInfo(3000, 0)
        }
        app.startActivity(Intent(app, BootActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        settle()
        for (step in System.getProperty("steps", "").split("|").filter { it.isNotEmpty() }) {
            println("> $step")
            val (verb, arg) = step.substringBefore(":") to step.substringAfter(":")
            when (verb) {
                "wait" -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(arg.toLong()))
                "uart" -> app.sendBroadcast(Intent(CommandReceiver.ACTION_FORCE_ROUTE)
                        .putExtra(CommandReceiver.EXTRA_TYPE, arg.substringBefore(":").toInt())
                        .putExtra(CommandReceiver.EXTRA_ID, arg.substringAfter(":").toInt()))
                "back" -> dialog()?.dismiss() ?: top.onBackPressed()
                "page" -> views(top.window.decorView).filterIsInstance<ViewPager>().first().run {
                    currentItem = arg.toInt()
                    getChildAt(0).performClick()
                }
                else -> press(dialog()?.window?.decorView ?: top.window.decorView, step)
            }
            settle()
        }
    }

    /** Runs what is due, starts the screens asked for, drops the finished ones, and prints the front one. */
    private fun settle() {
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val intent = shadowOf(app).nextStartedActivity
            if (intent != null) {
                if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) screens.forEach { it.get().finish() }
                if (screens.isNotEmpty() && !top.isFinishing && stopped.add(screens.last())) screens.last().pause().stop()
                @Suppress("UNCHECKED_CAST")
                val screen = Class.forName(intent.component!!.className) as Class<Activity>
                screens += Robolectric.buildActivity(screen, intent).setup()
                println("  (started ${screen.simpleName})")
                continue
            }
            val finished = screens.filter { it.get().isFinishing }
            if (finished.isEmpty()) break
            finished.forEach { if (!stopped.remove(it)) it.pause().stop(); it.destroy() }
            screens -= finished
            if (screens.isNotEmpty() && stopped.remove(screens.last())) screens.last().restart().resume()
        }
        val toast = ShadowToast.getLatestToast()
        if (toast != null && toast !== lastToast) {
            lastToast = toast
            println("  toast: " + ShadowToast.getTextOfLatestToast())
        }
        if (screens.isEmpty()) return println("  (no screen)")
        println("  ${top.javaClass.simpleName}: " + views(top.window.decorView).mapNotNull(::describe).joinToString(" | "))
        dialog()?.let { println("  dialog: " + views(it.window.decorView).mapNotNull(::describe).joinToString(" | ")) }
    }

    private fun dialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun describe(view: View): String? = when {
        view is TextView -> view.text.toString().takeIf { it.isNotEmpty() }?.let { if (view.isClickable) "[$it]" else it }
        view is ImageView -> (view.drawable as? BitmapDrawable)?.bitmap?.let { "<image ${it.width}x${it.height}>" }
        view is WebView -> shadowOf(view).lastLoadData?.data?.replace(Regex("<style>.*</style>|<[^>]*>"), " ")?.trim()
        view is VideoView -> "<video ${shadowOf(view).videoPath}>"
        else -> null
    }
}
