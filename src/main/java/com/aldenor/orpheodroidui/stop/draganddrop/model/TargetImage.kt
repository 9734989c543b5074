/*
 * Pairs a nullable bitmap with an answer index.
 */
package com.aldenor.orpheodroidui.stop.draganddrop.model

import android.graphics.Bitmap

data class TargetImage(
    val image: Bitmap?,
    val answerIndex: Int
)
