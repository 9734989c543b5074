package com.aldenor.orpheodroidui.stop.draganddrop

import android.support.v4.view.ViewCompat
import android.view.DragEvent
import android.view.MotionEvent
import android.view.View

import com.aldenor.orpheodroidui.stop.draganddrop.view_model.DragLocalState

/**
 * Hands each touch of the source view to its start behaviour. When that asks for the drag, the
 * view gets dragListener and starts dragging its answer, with the shadow of the detach listener,
 * which then hears that the answer left.
 */
class SourceDragTouchListener(private val sourceDrag: SourceDrag,
                              private val dragListener: (View, DragEvent) -> Boolean,
                              private val view: View) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean =
            sourceDrag.startDragBehaviour.onMotion(event) {
                val shadow = View.DragShadowBuilder(sourceDrag.listener.getShadowView(view))
                view.setOnDragListener(dragListener)
                ViewCompat.startDragAndDrop(view, null, shadow, DragLocalState(view, answerIndex = sourceDrag.option.optionIndex), 0)
                sourceDrag.listener.answerDetached()
            }
}
