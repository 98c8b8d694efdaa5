/*
 * Holds a creator profile, with bannerColor defaulting to a hex color string.
 */
package com.example.data

data class PlayTubeCreator(
    val id: String,
    val name: String,
    val avatar: String,
    val subscriberCount: String,
    val bio: String,
    val bannerColor: String = "#2C1E40"
)
