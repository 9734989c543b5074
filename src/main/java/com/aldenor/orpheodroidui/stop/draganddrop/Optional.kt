/*
 * Holds a value that may be null in a non-null wrapper, defaulting to null.
 */
package com.aldenor.orpheodroidui.stop.draganddrop

data class Optional<T>(
        val value: T? = null
)
