/*
 * Key function that returns null for every item, whatever its value.
 */
package com.example.ui.screens

internal object CoWatchMovieKeyNull : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
