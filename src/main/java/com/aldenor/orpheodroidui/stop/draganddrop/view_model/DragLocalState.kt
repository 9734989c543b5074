/*
 * Holds a dragged View, its answer index, and a mutable dropped flag.
 */
package com.aldenor.orpheodroidui.stop.draganddrop.view_model

import android.view.View

data class DragLocalState(
    val view: View,
    var isDropped: Boolean = false,
    val answerIndex: Int
)
