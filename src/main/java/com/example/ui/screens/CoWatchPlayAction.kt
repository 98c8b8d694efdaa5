/*
 * Zero-argument callback that hands its stored queue item to onPlayItem.
 */
package com.example.ui.screens

internal class CoWatchPlayAction(
    private val onPlayItem: Function1<CoWatchQueueItem, Unit>,
    private val queueItem: CoWatchQueueItem,
) : () -> Unit {
    override fun invoke() = onPlayItem(queueItem)


}
