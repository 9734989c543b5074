package com.aldenor.orpheodroidui.stop.draganddrop

import android.view.MotionEvent

/**
 * Simple drag beahaviour that asks the drag as soon as the motion is down.
 */
class SimpleStartDragBehavior: StartDragBehaviour {
    /**
     * Starts the drag on the first touch. Every other action is left unhandled.
     */
    override fun onMotion(motionEvent: MotionEvent, dragListener: () -> Unit): Boolean {
        return when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                dragListener.invoke()
                true
            }
            else                    -> {
                false
            }
        }
    }
}
