/*
 * Pairs two bitmaps with an option index and a mutable detached flag.
 */
package com.aldenor.orpheodroidui.stop.draganddrop.view_model

import android.graphics.Bitmap

data class ImageAnswer(
    val image: Bitmap,
    val imageResult: Bitmap,
    val optionIndex: Int,
    var detached: Boolean
)
