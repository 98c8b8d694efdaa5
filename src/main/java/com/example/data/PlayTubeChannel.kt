/*
 * Holds a channel's display data; counts are preformatted strings, and only id and name must be
 * given.
 */
package com.example.data

data class PlayTubeChannel(
    val id: String,
    val name: String,
    val avatar: String = "",
    val subscriberCount: String = "N/A",
    val description: String = "",
    val bannerUrl: String = "",
    val videoCount: String = "",
    val isVerified: Boolean = true
)
