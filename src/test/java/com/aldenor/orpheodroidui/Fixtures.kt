package com.aldenor.orpheodroidui

import android.app.Activity
import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidmodel.tourml.Tour

import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

// Test data: TourML documents with real files for their sources; and the host's part of a run.

val app: Application get() = RuntimeEnvironment.getApplication()

/** The media sources that players were given, in order. */
val played = mutableListOf<Any>()

/** The errors that RxJava had no handler for: on a device each one ends the app. */
val rxErrors = mutableListOf<Throwable>()

/** Background work runs at once, and every media source plays for a second. */
fun prepareHost() {
    RxJavaPlugins.reset()
    RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    rxErrors.clear()
    RxJavaPlugins.setErrorHandler { rxErrors += it }
    played.clear()
    ShadowMediaPlayer.setMediaInfoProvider { played += it; ShadowMediaPlayer.MediaInfo(1000, 0) }
}

/** A PNG image of that size, as a file: URI. */
fun png(name: String, width: Int, height: Int): String {
    val file = File(app.cacheDir, "$name.png")
    ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file)
    return file.toURI().toString()
}

/** A file holding the text, as a file: URI. */
fun file(name: String, text: String = name): String =
        File(app.cacheDir, name).apply { writeText(text) }.toURI().toString()

fun props(vararg properties: Pair<String, String>) =
        properties.joinToString("", "<PropertySet>", "</PropertySet>") { "<Property name=\"${it.first}\">${it.second}</Property>" }

fun ref(id: String, usage: String) = "<AssetRef id=\"$id\" usage=\"$usage\"/>"

fun stop(id: String, view: String, title: String, vararg parts: String) =
        "<Stop id=\"$id\" view=\"$view\"><Title>$title</Title>${parts.joinToString("")}</Stop>"

fun asset(id: String, uri: String?, vararg parts: String) =
        "<Asset id=\"$id\">${if (uri == null) "" else "<Source uri=\"$uri\"/>"}${parts.joinToString("")}</Asset>"

fun connection(from: String, to: String) = "<Connection srcId=\"$from\" destId=\"$to\"/>"

fun tour(id: String, lang: String, vararg parts: String) =
        "<Tour xml:lang=\"$lang\" id=\"$id\"><Title>Tour $id</Title>${parts.joinToString("")}</Tour>"

/** Loads a document of the tours and the theme, as BootActivity does, and makes its first tour current. */
fun load(vararg tours: String, theme: String = ""): Tour {
    val manager = TourMLManager.getInstance()
    manager.load("<TourSet>$theme${tours.joinToString("")}</TourSet>".byteInputStream())
    manager.currentTour = manager.currentApplication.tourList[0]
    return manager.currentTour
}

/** Starts, as the host, the screen that the app asked for last, or returns null when it asked for none. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> next(): T? {
    val intent = shadowOf(app).nextStartedActivity ?: return null
    return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
}

/** The view and the views in it that show. */
fun views(view: View): List<View> = if (!view.isShown) emptyList()
else listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

/** The texts that the screen shows, under its action bar. */
fun texts(activity: Activity) = views(activity.findViewById<View>(android.R.id.content)!!)
        .mapNotNull { (it as? TextView)?.text?.toString() }.filter { it.isNotEmpty() }

/** Clicks the view in root that shows the text, or its nearest clickable parent. */
fun press(root: View, text: String) {
    var view: View = views(root).firstOrNull { it is TextView && it.text.toString() == text }
            ?: throw IllegalArgumentException("Nothing shows \"$text\"")
    while (!view.hasOnClickListeners() && view.parent is View) view = view.parent as View
    view.performClick()
}

fun press(activity: Activity, text: String) = press(activity.window.decorView, text)
