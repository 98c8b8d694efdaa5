/*
 * Zero-argument callback that passes the stored queue item's id to onUpvote.
 */
package com.example.ui.screens

internal class CoWatchUpvoteAction(
    private val onUpvote: Function1<String, Unit>,
    private val queueItem: CoWatchQueueItem,
) : () -> Unit {
    override fun invoke() = onUpvote(queueItem.id)


}
