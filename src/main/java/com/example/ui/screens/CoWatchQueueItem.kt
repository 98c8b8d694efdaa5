/*
 * Describes one entry in a media queue that kotlinx.serialization can encode; isUpvoted is
 * transient, so it is never written and is set back to false when decoded.
 */
package com.example.ui.screens

import java.util.UUID

/**
 * upvotes is the only var property and starts at 1; a random UUID becomes the id whenever none is
 * supplied.
 */
@kotlinx.serialization.Serializable
data class CoWatchQueueItem(
    val id: String = UUID.randomUUID().toString(),
    val title: String,
    val mediaType: String,
    val duration: String,
    val addedBy: String = "You",
    var upvotes: Int = 1,
    val mediaId: String = "",
    val streamUrl: String = "",
    val voters: List<String> = emptyList(),
    @kotlinx.serialization.Transient val isUpvoted: Boolean = false
)
