package com.aldenor.orpheodroidui.stop.draganddrop

/** What a held press starts before any onMotion has given a listener: nothing. */
fun ScrollableStartDragBehaviorDragListener() = Unit
