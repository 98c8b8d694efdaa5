/*
 * Ignores its argument and always returns null.
 */
package com.example.ui.screens

internal object CoWatchQueueNullKey : Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
