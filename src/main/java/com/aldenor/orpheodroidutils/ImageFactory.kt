package com.aldenor.orpheodroidutils

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.support.v4.content.ContextCompat

object ImageFactory {

    /** The drawable resource drawn into a bitmap of its own size, or null when it can't be read. */
    @JvmStatic
    fun drawableToBitmap(context: Context, resId: Int): Bitmap? {
        val drawable = try {
            ContextCompat.getDrawable(context, resId)
        } catch (e: Resources.NotFoundException) {
            null
        } ?: return null
        val bitmap = Bitmap.createBitmap(Math.max(1, drawable.intrinsicWidth), Math.max(1, drawable.intrinsicHeight), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /** A copy of the bitmap in which every pixel takes the colour and keeps its own alpha. */
    @JvmStatic
    fun toColorScale(bitmap: Bitmap, color: Int): Bitmap {
        val result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val paint = Paint().apply { colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN) }
        Canvas(result).drawBitmap(bitmap, 0f, 0f, paint)
        return result
    }

    /** The decoded image file, or null when it can't be decoded. */
    @JvmStatic
    fun createBitmapFromFilePath(context: Context, path: String?): Bitmap? = BitmapFactory.decodeFile(path)
}
