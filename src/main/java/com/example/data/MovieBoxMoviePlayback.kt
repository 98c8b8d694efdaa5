/*
 * Bundles an item, its detail, the chosen stream, alternative streams and optional captions.
 */
package com.example.data

data class MovieBoxMoviePlayback(
    val item: MovieBoxItem,
    val detail: MovieBoxDetail,
    val stream: StreamSource,
    val allStreams: List<StreamSource> = emptyList(),
    val captions: CaptionsResponse? = null
)
