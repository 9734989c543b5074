package com.aldenor.orpheodroidui.stop.draganddrop

/** A drop target's slot: it takes one answer, and is free until it has one. */
open class AnswerConsumer {
    var answerIndex: Int? = null
        private set

    val isFree: Boolean
        get() = answerIndex == null

    open fun consumeAnswer(index: Int) {
        answerIndex = index
    }
}
