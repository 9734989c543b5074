package com.aldenor.orpheodroidui.stop.draganddrop

import java.util.concurrent.atomic.AtomicBoolean

class AnimationState {
    /**
     * Atomic so that concurrent callers can check and flip the flag in one step.
     */
    var isAnimated: AtomicBoolean = AtomicBoolean(false)
}
