package com.aldenor.orpheodroidutils.slideshow

import android.graphics.Bitmap
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

/**
 * One page per bitmap. The scaling type ("fit xy", "fit center", "center crop" or "crop") wins;
 * without one, full-screen images fill the page and the others fit in it.
 */
class ImagePagerAdapter(var bitmaps: MutableList<Bitmap>) : PagerAdapter() {
    var imageFullScreen = false
    var imageScalingType: String? = null
    var onSingleFlingListener: View.OnTouchListener? = null
    /** Gets a tap on any page. */
    var onClickListener: View.OnClickListener? = null

    override fun getCount() = bitmaps.size

    override fun isViewFromObject(view: View, obj: Any) = view === obj

    // Every page is rebuilt on notifyDataSetChanged, so a bitmap inserted before others shows.
    override fun getItemPosition(obj: Any) = POSITION_NONE

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val image = ImageView(container.context)
        image.setImageBitmap(bitmaps[position])
        image.scaleType = when (imageScalingType?.lowercase()) {
            "fit xy" -> ImageView.ScaleType.FIT_XY
            "fit center" -> ImageView.ScaleType.FIT_CENTER
            "center crop", "crop" -> ImageView.ScaleType.CENTER_CROP
            else -> if (imageFullScreen) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.FIT_CENTER
        }
        image.setOnClickListener(onClickListener)
        image.setOnTouchListener(onSingleFlingListener)
        container.addView(image)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
