/*
 * Item function that returns null for every argument and ignores its input.
 */
package com.example.ui.screens

object WatchPartyNullKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
