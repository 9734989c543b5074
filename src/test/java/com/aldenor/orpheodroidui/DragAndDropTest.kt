/*
 * Checks in Robolectric when a touch on an answer view starts a drag, how a drop target takes an
 * answer, and the image and media helpers used by the drag game. Each drag test builds a
 * SourceDrag on view with a listener that records "detached" and "canceled" in events, then
 * compares that list. RxJava's computation scheduler is replaced by a TestScheduler, so timed work
 * moves only when touch advances it.
 */
package com.aldenor.orpheodroidui

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.view.DragEvent
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout

import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence
import com.aldenor.orpheodroidui.exception.MediaPlayerException
import com.aldenor.orpheodroidui.stop.draganddrop.*
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.DragLocalState
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.ImageAnswer

import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler

import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.DragEventBuilder

import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DragAndDropTest {
    /**
     * The listener calls in the order they came, compared whole by the tests.
     */
    private val events = mutableListOf<String>()
    private val detachListener = object : AnswerDetachListener {
        // The dragged view serves as its own drag shadow.
        override fun getShadowView(currentView: View) = currentView
        override fun answerDetached() {
            events += "detached"
        }

        override fun dragCanceled() {
            events += "canceled"
        }
    }
    /**
     * Virtual clock: computation work waits until advanceTimeBy moves it on.
     */
    private val scheduler = TestScheduler()
    private val view = View(app)
    private val target = View(app)

    @Before
    fun setUp() {
        prepareHost()
        // Set before any drag is built, so computation work started by a test runs on the virtual
        // clock.
        RxJavaPlugins.setComputationSchedulerHandler { scheduler }
        // Both views sit 10 by 10 in a real activity, so they are attached and receive touch and
        // drag events.
        Robolectric.buildActivity(Activity::class.java).setup().get()
                .setContentView(LinearLayout(app).apply { addView(view, 10, 10); addView(target, 10, 10) })
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun drag(behaviour: StartDragBehaviour) {
        val image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        // The SourceDrag is not kept; the tests act on it only through the events of view.
        SourceDrag(view, "answer", ImageAnswer(image, image, 4, false), detachListener, behaviour)
    }

    /**
     * A touch at (0, 0) at time zero, then thenMs of virtual time, then the main looper runs
     * whatever was posted meanwhile.
     */
    private fun touch(action: Int, thenMs: Long = 0) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0f, 0f, 0))
        scheduler.advanceTimeBy(thenMs, TimeUnit.MILLISECONDS)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The listeners learn which answer moves from the event's local state.
     */
    private fun event(action: Int, state: DragLocalState) = DragEventBuilder.newBuilder().setAction(action).setLocalState(state).build()

    @Test
    fun aHeldPressStartsADragAndATapDoesNot() {
        drag(ScrollableStartDragBehavior(app))
        // A press held 300 ms and then lifted is a tap. A press held 500 ms starts the drag, so
        // the hold needed is over 300 ms and at most 500 ms.
        touch(MotionEvent.ACTION_DOWN, 300)
        touch(MotionEvent.ACTION_UP, 600)
        assertEquals(emptyList<String>(), events)
        touch(MotionEvent.ACTION_DOWN, 500)
        assertEquals(listOf("detached"), events)
    }

    @Test
    fun theSimpleBehaviourStartsADragOnTheFirstTouch() {
        drag(SimpleStartDragBehavior())
        // No time passes here: this behaviour detaches on the down itself.
        touch(MotionEvent.ACTION_DOWN)
        assertEquals(listOf("detached"), events)
    }

    @Test
    fun aDropHandsTheAnswerToAFreeTargetAndADragEndingElsewhereIsCanceled() {
        drag(SimpleStartDragBehavior())
        touch(MotionEvent.ACTION_DOWN)
        val consumer = AnswerConsumer()
        AnswerDropListener(target, 0, consumer)
        // The state carries answer index 4, which the consumer should receive on the drop.
        val dropped = DragLocalState(view, answerIndex = 4)

        // An empty target accepts a starting drag.
        assertTrue(target.dispatchDragEvent(event(DragEvent.ACTION_DRAG_STARTED, dropped)))
        target.dispatchDragEvent(event(DragEvent.ACTION_DROP, dropped))
        // The drop gives index 4 to the consumer and marks the state as dropped.
        assertEquals(4 to true, consumer.answerIndex to dropped.isDropped)
        // Once filled, the target refuses the next drag.
        assertFalse(target.dispatchDragEvent(event(DragEvent.ACTION_DRAG_STARTED, dropped)))
        view.dispatchDragEvent(event(DragEvent.ACTION_DRAG_ENDED, dropped))
        // A drag that ends after a drop adds no "canceled".
        assertEquals(listOf("detached"), events)
        touch(MotionEvent.ACTION_DOWN)
        // A fresh state that was never dropped makes the drag's end count as canceled.
        view.dispatchDragEvent(event(DragEvent.ACTION_DRAG_ENDED, DragLocalState(view, answerIndex = 4)))
        assertEquals(listOf("detached", "detached", "canceled"), events)
    }

    @Test
    fun imagesGetABorderAndMediaIsFetchedLookedUpAndPlayed() {
        val bordered = BorderedImage.withBorder(Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888), -1, app.resources)
        // A 100 by 80 image comes back as 124 by 104, so the border adds 24 pixels to each
        // dimension here.
        assertEquals(124 to 104, bordered.width to bordered.height)

        val asset = load(tour("t", "en", asset("a", file("sound")))).assetList[0]
        val persistence = DataFilesPersistence(app)
        // The asset's source is a file in the cache; after the download, getLoadSource gives the
        // path the player opens.
        val path = MediaHelper.downloadAsset(app, asset, persistence)
                .flatMap { MediaHelper.getLoadSource(persistence, asset) }.blockingGet().filePath
        val playing = MediaHelper.createMediaPlayer(path).test()
        // The single emitted player is already playing.
        assertTrue(playing.values().single().isPlaying)
        // prepareHost gives each source one second, so two seconds pass its end and the stream
        // completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        playing.assertComplete()
        val failing = MediaHelper.createMediaPlayer(path).test()
        // Raising the error listener makes the stream fail with MediaPlayerException.
        shadowOf(failing.values().single()).invokeErrorListener(1, 2)
        failing.assertError(MediaPlayerException::class.java)
    }
}
