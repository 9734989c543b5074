package com.aldenor.orpheodroidui.menu.fragments.list;

/** How a list row shows its stop's thumbnail: beside the title, or across the row at a fixed or at the image's height. */
public enum ListThumbnailFormat {
    LeftAlign,
    FullWidthFixedHeight,
    FullWidthAutoHeight
}
