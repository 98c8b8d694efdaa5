package com.example.ui.screens

// ──────────────────────────────────────────────────────────────────
// SPORTS  –  domain models
// ──────────────────────────────────────────────────────────────────
data class SportsMatch(
    val id               : String,
    val competitionId    : String,
    val competitionName  : String,
    val sportType        : String,
    val title            : String,
    val roundName        : String,
    val venue            : String,
    val startTime        : String,
    val status           : String,
    val homeTeamName     : String,
    val awayTeamName     : String,
    val homeTeamLogo     : String,
    val awayTeamLogo     : String,
    val homeScore        : String    = "",
    val awayScore        : String    = "",
    val liveMinute       : String    = "",
    val currentPeriod    : String    = "",
    val isFeatured       : Boolean   = false,
    val channels         : List<SportsMatchChannel> = emptyList(),
    val isLive           : Boolean   = false
)
