/*
 * Starts a drag only after a press is held. Touch events become DOWN or UP states pushed into a
 * subject, and a debounced subscription calls the stored drag listener when DOWN stays the latest
 * state for 500 ms. onMotion stores the listener it is given, so the callback used is the one from
 * the most recent touch event.
 */
package com.aldenor.orpheodroidui.stop.draganddrop

import android.content.Context
import android.util.Log
import android.view.MotionEvent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

import java.util.concurrent.TimeUnit

class ScrollableStartDragBehavior constructor(val context: Context) : StartDragBehaviour {

    enum class MotionState {
        DOWN, UP
    }

    /**
     * A BehaviorSubject keeps the latest state and replays it to new subscribers.
     */
    private val motionStateSubject: Subject<MotionState> = BehaviorSubject.create()

    init {
        // A DOWN state held for 500 ms without a following UP starts the drag
        motionStateSubject.debounce(500, TimeUnit.MILLISECONDS).filter { it == MotionState.DOWN }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<MotionState> {
                    override fun accept(t: MotionState?) {
                        // Emitting UP means the latest state no longer reads DOWN; this UP passes
                        // the debounce and is then dropped by the filter, so it starts nothing.
                        motionStateSubject.onNext(MotionState.UP)
                        dragListener.invoke()
                    }
                })
    }


    /**
     * This default is replaced on every onMotion call.
     */
    private var dragListener: () -> Unit = ::ScrollableStartDragBehaviorDragListener

    override fun onMotion(motionEvent: MotionEvent, dragListener: () -> Unit): Boolean {
        Log.d("MOTION", motionEvent.action.toString())
        var returnValue = false
        this.dragListener = dragListener


        // For example, DOWN at 0 ms followed by UP at 300 ms makes the debounce emit UP at 800 ms,
        // which is filtered out, while a lone DOWN fires at 500 ms. CANCEL counts as UP, and other
        // actions return false.
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                Log.d("MOTION", "DOWN")
                motionStateSubject.onNext(MotionState.DOWN)
                returnValue = true
            }
            MotionEvent.ACTION_UP -> {
                Log.d("MOTION", "UP")
                motionStateSubject.onNext(MotionState.UP)
                returnValue = true
            }
            MotionEvent.ACTION_CANCEL -> {
                Log.d("MOTION", "UP")
                motionStateSubject.onNext(MotionState.UP)
                returnValue = true
            }
        }
        return returnValue
    }

}
