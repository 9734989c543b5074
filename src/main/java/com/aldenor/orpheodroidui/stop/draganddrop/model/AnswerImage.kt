/*
 * Holds two nullable bitmaps and the index of an option.
 */
package com.aldenor.orpheodroidui.stop.draganddrop.model

import android.graphics.Bitmap

data class AnswerImage(
    val image: Bitmap?,
    val imageResult: Bitmap?,
    val optionIndex: Int
)
