/*
 * Checks how ScenarioManager keeps a visitor's progress in a tour: visited stops, score, a bag of
 * objects and clues, score wording, the tour's start, map markers and the chaining button. setUp
 * loads tour t with an introduction stop matched by keycode, two scored stops, two bag items
 * linked from stops by connections, and a score stop whose unit is "point". open starts a stop
 * through StopLauncher from a bare host activity, then builds the screen asked for.
 */
package com.aldenor.orpheodroidui

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.widget.Button

import com.aldenor.orpheodroidmodel.tourml.Tour
import com.aldenor.orpheodroidui.menu.fragments.map.Marker
import com.aldenor.orpheodroidui.scenarios.ScenarioManager
import com.aldenor.orpheodroidui.scenarios.score.ScoreActivity
import com.aldenor.orpheodroidui.stop.StopLauncher
import com.aldenor.orpheodroidui.stop.card.StopCardActivity

import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ProgressTest {
    private lateinit var tour: Tour
    private lateinit var host: Activity

    @Before
    fun setUp() {
        prepareHost()
        val image = png("item", 8, 8)
        // Stop indices used below: 0 intro, 1 vase, 2 bowl, 3 obj, 4 clue, 5 score. With two
        // connections to obj from "vase" and "VASE", plus one from bowl, the tests still expect
        // obj once in the bag.
        tour = load(tour("t", "en", props("tour_poi_introduction_keycode" to "1"),
                stop("intro", "card", "Intro", props("keycode" to "1")),
                stop("vase", "card", "Vase", props("poi_score" to "5")),
                stop("bowl", "card", "Bowl", props("poi_score" to "0")),
                stop("obj", "card", "Amphora", props("poi_bag_type" to "objet"), ref("img", "image")),
                stop("clue", "card", "Key", props("poi_bag_type" to "indice"), ref("img", "image")),
                stop("score", "score", "Score", props("score_unit" to "point")),
                asset("img", image),
                connection("vase", "obj"), connection("VASE", "obj"), connection("vase", "clue"), connection("bowl", "obj")))
        // A bare activity whose only use is to start screens from.
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * next builds the screen that StopLauncher asked for last.
     */
    private fun open(id: String) = StopLauncher.openStop(host, id).let { next<Activity>()!! }

    @Test
    fun aCardCountsOnceAndItsScoreBubbleLeadsToAScoreThatRestartsTheTour() {
        val card = open("vase") as StopCardActivity
        shadowOf(Looper.getMainLooper()).idle()
        // Opening vase a second time must not add its points again.
        open("vase")

        assertEquals(5, ScenarioManager.getScore(app, "t"))
        // The connections from vase put obj among objects and clue among clues, by their
        // poi_bag_type.
        assertEquals(listOf("obj") to listOf("clue"), ScenarioManager.getBagObjects(app, "t") to ScenarioManager.getBagIndices(app, "t"))
        // The card shows its score bubble and the titles of the items it gave.
        assertTrue(texts(card).containsAll(listOf("5 points", "Amphora", "Key")))
        press(card, "5 points")
        val score = next<ScoreActivity>()!!
        assertTrue(texts(score).contains("5 points"))
        // Restarting asks for confirmation in a dialog, confirmed with its positive button.
        press(score, app.getString(R.string.score_restart))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Score, visits and bag are all cleared.
        assertEquals(0, ScenarioManager.getScore(app, "t"))
        assertEquals(emptyList<String>(), ScenarioManager.getVisitedStopIds(app, "t") + ScenarioManager.getBagObjects(app, "t") + ScenarioManager.getBagIndices(app, "t"))
        assertTrue(score.isFinishing)
        // The tour reopens at intro, the stop whose keycode matches tour_poi_introduction_keycode.
        assertEquals("intro", next<StopCardActivity>()!!.intent.getStringExtra("stop"))
    }

    @Test
    fun bagItemsAreNoVisitsAndComeOnceAndAZeroScoreAddsNothing() {
        // obj, a bag item, is visited first.
        ScenarioManager.visitStop(host, tour, tour.stopList[3])
        ScenarioManager.visitStop(host, tour, tour.stopList[1])
        ScenarioManager.visitStop(host, tour, tour.stopList[2])

        // The bag item counts as no visit; only vase and bowl are listed, in visit order.
        assertEquals(listOf("vase", "bowl"), ScenarioManager.getVisitedStopIds(app, "t"))
        // obj appears once although it was visited directly and then given again by vase's
        // connection.
        assertEquals(listOf("obj"), ScenarioManager.getBagObjects(app, "t"))
        // bowl's poi_score of 0 leaves the 5 from vase.
        assertEquals(5, ScenarioManager.getScore(app, "t"))
        val other = load(tour("n", "en", stop("v", "card", "V", props("poi_score" to "2")), stop("m", "map", "M",
                props("poi_bag_type" to "objet"), ref("i", "image")), asset("i", png("i", 8, 8)), connection("v", "m")))
        // A second tour keeps its own score and bag: v adds 2 and its connection puts m in the
        // bag, though m is a map stop.
        ScenarioManager.visitStop(host, other, other.stopList[0])
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2 to listOf("m"), ScenarioManager.getScore(app, "n") to ScenarioManager.getBagObjects(app, "n"))
        // None of this reached RxJava's global error handler.
        assertEquals(emptyList<Throwable>(), rxErrors)
    }

    @Test
    fun scoresTakeTheUnitOfTheScoreStop() {
        val plural = load(tour("p", "en", stop("s", "score", "S", props("score_unit" to "pt", "score_unit_plural" to "pts")),
                stop("n", "score", "N"))).stopList

        // With both units set, 1 takes the singular and 3 the plural.
        assertEquals("1 pt", ScenarioManager.formatScore(plural[0], 1))
        assertEquals("3 pts", ScenarioManager.formatScore(plural[0], 3))
        // Tour t's score stop has no score_unit_plural, yet 3 reads "points" and 0 reads "point".
        assertEquals("3 points", ScenarioManager.formatScore(tour.stopList[5], 3))
        assertEquals("0 point", ScenarioManager.formatScore(tour.stopList[5], 0))
        // A score stop with no unit gives the number and a trailing space.
        assertEquals("3 ", ScenarioManager.formatScore(plural[1], 3))
    }

    @Test
    fun theTourStartsAfterItsIntroductionAndTheLatestVisitedMarkerIsFound() {
        // Markers for intro, vase and bowl.
        val markers = tour.stopList.take(3).map { Marker(it) }
        // Before any visit, the introduction's marker counts as the latest visited.
        assertEquals("intro", ScenarioManager.findLatestVisited(app, tour, markers).stop.id)
        // Without the introduction's marker there is none.
        assertNull(ScenarioManager.findLatestVisited(app, tour, markers.drop(1)))

        ScenarioManager.visitStop(host, tour, tour.stopList[0])
        // Visiting only the introduction does not start the tour.
        assertFalse(ScenarioManager.isTourStarted(app, "t"))
        ScenarioManager.visitStop(host, tour, tour.stopList[1])

        assertTrue(ScenarioManager.isTourStarted(app, "t"))
        // Once vase is visited the tour has started, and vase is the latest visited.
        assertTrue(ScenarioManager.isLatestVisited(app, tour, "vase", markers))
    }

    @Test
    fun mapMarkersAndChainingComeFromTheTourData() {
        // The map stop's view is "MAP" in capitals, and its marker asset has no source, only a
        // poi_reference to stop a.
        val other = load(tour("m", "en", props("tour_poi_chaining" to "yes"), stop("a", "card", "A"), stop("b", "card", "B"),
                stop("map", "MAP", "Map", ref("m1", "marker")), asset("m1", null, props("poi_reference" to "a"))))

        assertTrue(ScenarioManager.hasMapMarker(other, other.stopList[0]))
        assertFalse(ScenarioManager.hasMapMarker(other, other.stopList[1]))
        // "yes" does not turn on chaining, while "true" does.
        assertFalse(ScenarioManager.hasChaining(other))
        assertTrue(ScenarioManager.hasChaining(load(tour("c", "en", props("tour_poi_chaining" to "true")))))
    }

    @Test
    fun theChainingButtonTakesTheStopsColoursThenTheThemesThenTheDefaults() {
        val stops = load(tour("c", "en", props("tour_color" to "-3"),
                stop("a", "card", "A", props("chaining_bg_color" to "-1", "chaining_fg_color" to "-2")),
                stop("b", "card", "B", props("poi_color" to "-4")), stop("c", "card", "C"))).let { it to it.stopList }
        val button = Button(app)
        // Styles the button for one stop, then reads its background tint and text colour.
        fun style(index: Int) = ScenarioManager.styleChainingButton(app, stops.first, stops.second[index], button).let {
            button.backgroundTintList!!.defaultColor to button.currentTextColor
        }

        // A stop's own chaining colours come first.
        assertEquals(-1 to -2, style(0))
        // With only poi_color, the text takes it and the background falls back to the default.
        assertEquals(app.getColor(R.color.background_default) to -4, style(1))
        // Reloading makes a new tour current with a theme background; the stop passed below is
        // still C from the earlier load.
        load(tour("c", "en"), theme = props("theme_tour_bg_color" to "-5"))
        // With no stop colours, the background comes from the theme and the text from the app
        // default.
        assertEquals(-5 to app.getColor(R.color.app_default_text_color), ScenarioManager.styleChainingButton(app,
                com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager.getInstance().currentTour, stops.second[2], button)
                .let { button.backgroundTintList!!.defaultColor to button.currentTextColor })
    }
}
