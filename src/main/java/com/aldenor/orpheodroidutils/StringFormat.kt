package com.aldenor.orpheodroidutils

import android.content.Context

object StringFormat {

    /** The HTML as a page whose body takes the text size and the padding of two dimension resources. */
    @JvmStatic
    fun embbedHTMLString(html: String, context: Context, textSizeDimenRes: Int, paddingDimenRes: Int): String {
        val resources = context.resources
        val density = resources.displayMetrics.density
        val textSize = resources.getDimension(textSizeDimenRes) / density
        val padding = resources.getDimension(paddingDimenRes) / density
        return "<html><head><style>body{font-size:${textSize}px;padding:${padding}px;margin:0}</style></head>" +
                "<body>$html</body></html>"
    }
}
