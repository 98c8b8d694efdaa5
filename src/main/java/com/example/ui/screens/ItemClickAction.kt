/*
 * Binds one item to a click callback, giving a no-argument action that passes that item on each
 * call.
 */
package com.example.ui.screens

import com.example.data.MovieBoxItem

internal class ItemClickAction(private val onItemClick: Function1<MovieBoxItem, Unit>, private val item: MovieBoxItem) : Function0<Unit> {
    override operator fun invoke() {
        onItemClick(item)
    }
}
