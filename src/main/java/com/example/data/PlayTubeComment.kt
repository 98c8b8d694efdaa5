/*
 * Holds one comment's display fields, with the relative time already formatted as text.
 */
package com.example.data

data class PlayTubeComment(
    val userName: String,
    val text: String,
    val timeAgo: String,
    val userAvatar: String
)
