/*
 * Returns null for every input, whatever item it receives.
 */
package com.example.ui.screens

object NullItemKey13 : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
