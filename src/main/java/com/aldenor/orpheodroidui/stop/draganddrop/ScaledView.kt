/*
 * Image view that draws its content scaled by scaleFactor on both axes about the top-left origin;
 * only drawing changes, not the measured size.
 */
package com.aldenor.orpheodroidui.stop.draganddrop

import android.content.Context
import android.graphics.Canvas
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

class ScaledView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = -1) : AppCompatImageView(context, attrs, defStyleAttr) {

    var scaleFactor: Float = 1.0F

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        canvas.scale(scaleFactor, scaleFactor)
        super.onDraw(canvas)
        // Restoring undoes the scale so drawing done after this view is unaffected.
        canvas.restore()
    }

}
