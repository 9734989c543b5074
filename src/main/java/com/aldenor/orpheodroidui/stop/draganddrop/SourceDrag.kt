/*
 * Makes a view a drag source. It hands itself, the view and a drag-event callback to
 * SourceDragTouchListener. When a drag started from this view ends, the callback removes itself
 * and tells the AnswerDetachListener about a cancel if nothing was dropped.
 */
package com.aldenor.orpheodroidui.stop.draganddrop

import android.util.Log
import android.view.DragEvent
import android.view.View

import com.aldenor.orpheodroidui.stop.draganddrop.view_model.DragLocalState
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.ImageAnswer

class SourceDrag constructor(view: View,
                             val name: String,
                             val option: ImageAnswer,
                             val listener: AnswerDetachListener,
                             val startDragBehaviour: StartDragBehaviour
) {


    init {
        attachToView(view)
        Log.d("INIT", "SourceDrad $name")
    }

    private fun attachToView(view: View) {

        // Returns true for every event. Every drag event reaching it must carry a DragLocalState,
        // otherwise the cast throws.
        val dragListener = { v: View, event: DragEvent ->

            when (event.action) {
                DragEvent.ACTION_DRAG_STARTED -> Log.d("\\/", "ACTION_DRAG_STARTED SourceDrag $name")
                DragEvent.ACTION_DRAG_ENTERED -> Log.d("\\/", "ACTION_DRAG_ENTERED SourceDrag $name")
                DragEvent.ACTION_DRAG_EXITED -> Log.d("\\/", "ACTION_DRAG_EXITED SourceDrag $name")
                DragEvent.ACTION_DRAG_ENDED -> Log.d("\\/", "ACTION_DRAG_ENDED SourceDrag $name")
                DragEvent.ACTION_DROP -> Log.d("\\/", "ACTION_DROP SourceDrag $name")
            }

            val localState = event.localState as DragLocalState
            if (event.action == DragEvent.ACTION_DRAG_ENDED && localState.view === view) {
                // Reached only on ACTION_DRAG_ENDED for the drag whose local state holds this same
                // view; clearing the listener stops later drags reaching it.
                v.setOnDragListener(null)
                // A drag that ended without its local state marked as dropped is reported as
                // cancelled.
                if (!localState.isDropped) {
                    listener.dragCanceled()
                }
            }

            true
        }

        view.setOnTouchListener(SourceDragTouchListener(this, dragListener, view))
        view.tag = "SourceDrag"


    }


}
