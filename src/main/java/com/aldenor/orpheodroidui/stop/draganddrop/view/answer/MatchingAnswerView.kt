/*
 * Implemented by the answer screen, which supplies a context, resolves property keys from suffixes
 * and renders the optional image.
 */
package com.aldenor.orpheodroidui.stop.draganddrop.view.answer

import android.content.Context
import android.graphics.Bitmap

import com.aldenor.orpheodroidui.stop.draganddrop.Optional

interface MatchingAnswerView {
    fun context(): Context
    fun renderImage(bitmapOptional: Optional<Bitmap>)
    fun getPropKey(suffix: String): String
}
