/*
 * Holds one sports match for display and playback: teams, logos, scores, status, start time and
 * stream details, all as strings except the viewer count.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization fills absent keys from it, and a
 * no-argument instance is a live cricket match with an hls stream type.
 */
@Serializable
data class SportsMatch(
    val id: String = "",
    val title: String = "",
    val sport: String = "Cricket",
    val tournament: String = "",
    val team1: String = "",
    val team2: String = "",
    val team1Logo: String = "",
    val team2Logo: String = "",
    val team1Score: String = "",
    val team2Score: String = "",
    val status: String = "live",
    val startTime: String = "Live Now",
    val streamType: String = "hls",
    val streamUrl: String = "",
    val bannerUrl: String = "",
    val viewersCount: Int = 1200
)
