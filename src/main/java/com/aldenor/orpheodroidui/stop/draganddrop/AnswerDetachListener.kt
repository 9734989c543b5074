package com.aldenor.orpheodroidui.stop.draganddrop

import android.view.View

/**
 * Callbacks for a dragged answer: the shadow to draw, then either detach or cancel.
 */
interface AnswerDetachListener {
    fun getShadowView(currentView: View): View
    fun answerDetached()
    fun dragCanceled()
}
