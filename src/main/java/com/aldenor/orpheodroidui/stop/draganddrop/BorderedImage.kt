/*
 * Returns a new bitmap with the same config as the source, framed on every side by a solid border
 * 12 dp wide.
 */
package com.aldenor.orpheodroidui.stop.draganddrop

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.TypedValue

class BorderedImage {
    companion object {
        fun withBorder(bmp: Bitmap, borderColor: Int, resources: Resources): Bitmap {
            // The 12 dp width is scaled by screen density to pixels; for example, it becomes 36 px
            // at density 3.
            val releaseBorderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12F, resources.displayMetrics)

            // Each dimension grows by twice the border, so a 100x50 source with a 36 px border
            // becomes 172x122, truncated to whole pixels.
            val borderedBitmap = Bitmap.createBitmap((bmp.width + 2 * releaseBorderWidth).toInt(), (bmp.height + 2 * releaseBorderWidth).toInt(), bmp.config)

            val canvas = Canvas(borderedBitmap)
            // Filling the whole canvas first leaves the colour showing only around the image drawn
            // at the border offset.
            canvas.drawColor(borderColor)
            canvas.drawBitmap(bmp, releaseBorderWidth, releaseBorderWidth, null)
            return borderedBitmap
        }
    }
}
