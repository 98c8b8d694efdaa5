/*
 * A named, ordered list of video ids. Each instance gets a random UUID id unless one is passed in.
 */
package com.example.data

import java.util.UUID

data class PlayTubePlaylist(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val description: String,
    val videoIds: List<String> = emptyList()
)
