/*
 * Holds one media search entry; only mediaId, title and mediaType must be given, and the rest
 * default.
 */
package com.example.data

data class CoWatchSearchCandidate(
    val mediaId: String,
    val title: String,
    val mediaType: String,
    val subtitle: String = "",
    val duration: String = "HD",
    val posterUrl: String = "",
    val streamUrl: String = "",
    val colorHex: String = "#E50914"
)
