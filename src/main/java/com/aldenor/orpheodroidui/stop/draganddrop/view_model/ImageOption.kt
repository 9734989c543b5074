/*
 * Holds an option bitmap with its answer index, an optional ImageAnswer, and a mutable correctness
 * flag.
 */
package com.aldenor.orpheodroidui.stop.draganddrop.view_model

import android.graphics.Bitmap

data class ImageOption(val image: Bitmap, val answerIndex: Int, var userAnswer: ImageAnswer?, var isRight: Boolean)
