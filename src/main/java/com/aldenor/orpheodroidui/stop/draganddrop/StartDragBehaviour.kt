/*
 * Decides from touch events when to call the drag-start callback, returning whether the event was
 * handled.
 */
package com.aldenor.orpheodroidui.stop.draganddrop

import android.view.MotionEvent

interface StartDragBehaviour {

    fun onMotion(motionEvent: MotionEvent, dragListener: () -> Unit): Boolean
}
