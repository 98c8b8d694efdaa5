/*
 * Holds one episode row's display data and the callback that starts playing it.
 */
package com.example.ui.screens

data class EpisodeUiItem(
    val id: String,
    val season: Int,
    val episodeNumber: Int,
    val title: String,
    val isCurrent: Boolean,
    val onPlay: () -> Unit
)
