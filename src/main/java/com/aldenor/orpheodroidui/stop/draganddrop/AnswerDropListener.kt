/*
 * Makes a view a drop target for one answer slot, identified by position, and forwards drops to an
 * AnswerConsumer. The listener is installed from init, so it is active as soon as the object is
 * constructed. Every drag event except location updates is logged with the slot position.
 */
package com.aldenor.orpheodroidui.stop.draganddrop

import android.util.Log
import android.view.DragEvent
import android.view.View

import com.aldenor.orpheodroidui.stop.draganddrop.view_model.DragLocalState

class AnswerDropListener(view: View,
                         val position: Int,
                         val answerConsumer: AnswerConsumer) {

    init {
        attachToView(view)
    }

    private fun attachToView(imageView: View) {
        imageView.setOnDragListener({ v, event ->
            when (event.action) {
                DragEvent.ACTION_DRAG_STARTED -> Log.d(TAG, "ACTION_DRAG_STARTED " + position)
                DragEvent.ACTION_DRAG_ENTERED -> Log.d(TAG, "ACTION_DRAG_ENTERED " + position)
                DragEvent.ACTION_DRAG_LOCATION -> Unit
                DragEvent.ACTION_DRAG_EXITED -> Log.d(TAG, "ACTION_DRAG_EXITED " + position)
                DragEvent.ACTION_DROP -> Log.d(TAG, "ACTION_DROP " + position)
                DragEvent.ACTION_DRAG_ENDED -> Log.d(TAG, "ACTION_DRAG_ENDED " + position)
            }
            // On drop, the answer index from the drag's DragLocalState is consumed and the state
            // is marked dropped; returning true accepts the drop. The cast requires every drag
            // reaching this view to carry a DragLocalState.
            if (event.action == DragEvent.ACTION_DROP) {
                answerConsumer.consumeAnswer((event.localState as DragLocalState).answerIndex)
                (event.localState as DragLocalState).isDropped = true
                true
            } else {
                // Other events return isFree, so a busy slot that answers false to
                // ACTION_DRAG_STARTED gets no further events from that drag.
                answerConsumer.isFree
            }
        })
    }

    companion object {
        private val TAG = "AnswerDropListener"
    }
}
