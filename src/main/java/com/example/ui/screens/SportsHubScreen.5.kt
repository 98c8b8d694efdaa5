package com.example.ui.screens

import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

// Parsers that turn JSON highlight and match data into SportsMatch values.
//
// Members used here, declared elsewhere in the file:
//   fun formatSportsTime(raw: String): String

// Builds a SportsMatch from a Toffee highlight entry, deriving teams and sport type from its title.
fun parseHighlightToMatch(obj: JSONObject, baseUrl: String): SportsMatch {
    val id = obj.optString("id")
    val title = obj.optString("title")
    var homeTeam = obj.optString("short_title").ifBlank { title }
    val poster = obj.optString("poster").ifBlank { obj.optString("backdrop") }
    var awayTeam = "Highlights"
    val duration = obj.optString("duration_str", "Highlights")

    if (title.contains(" vs ", ignoreCase = true)) {
        val parts = title.split(Regex("(?i)\\s+vs\\s+"))
        if (parts.size >= 2) {
            homeTeam = parts[0].substringBefore("|").trim()
            awayTeam = parts[1].substringBefore("|").trim()
        }
    }

    val lowerTitle = title.lowercase(Locale.ROOT)
    val sportType = when {
        lowerTitle.contains("saff") ||
            lowerTitle.contains("football") ||
            lowerTitle.contains("epl") ||
            lowerTitle.contains("premier league") ||
            lowerTitle.contains("chelsea") ||
            lowerTitle.contains("arsenal") ||
            lowerTitle.contains("madrid") ||
            lowerTitle.contains("barcelona") -> "football"
        lowerTitle.contains("cricket") ||
            lowerTitle.contains("bpl") ||
            lowerTitle.contains("ipl") ||
            lowerTitle.contains("t20") -> "cricket"
        else -> "sports"
    }

    var streamUrl = obj.optString("youtube_url").ifBlank { obj.optString("embed_url") }.trim()
    val hlsUrl = obj.optString("hls_url").ifBlank { obj.optString("stream_url") }.trim()
    if (streamUrl.isBlank()) {
        // DRM-protected CDN streams are not playable directly, so fall back to the server endpoint
        streamUrl = if (!hlsUrl.isBlank() && !hlsUrl.contains("voddrmprod-cdn")) {
            hlsUrl
        } else {
            "$baseUrl/api/videos/toffee_hl_$id"
        }
    }

    val channel = SportsMatchChannel(
        "ch_toffee_$id",
        "Toffee Highlights HD",
        poster,
        streamUrl,
        "1080p",
        "Bengali",
        "Bangladesh",
        1.0f,
        "VERIFIED"
    )
    val competitionName = if (title.contains("SAFF", ignoreCase = true)) {
        "SAFF Championship"
    } else {
        "Toffee Sports Highlights"
    }

    return SportsMatch(
        "toffee_$id",
        "toffee_highlights",
        competitionName,
        sportType,
        title,
        "Match Highlights",
        "Toffee Sports HD",
        duration,
        "RECENT",
        homeTeam,
        awayTeam,
        poster,
        poster,
        "",
        "",
        channels = listOf(channel)
    )
}

@Throws(JSONException::class)
fun parseSportsMatch(obj: JSONObject): SportsMatch {
    val channels = mutableListOf<SportsMatchChannel>()
    val channelArray = obj.optJSONArray("channels")
    if (channelArray != null) {
        for (i in 0 until channelArray.length()) {
            val channelObj = channelArray.getJSONObject(i)
            channels.add(
                SportsMatchChannel(
                    channelObj.optString("channel_id"),
                    channelObj.optString("name"),
                    channelObj.optString("logo_url"),
                    channelObj.optString("stream_url"),
                    channelObj.optString("resolution", "1080p"),
                    channelObj.optString("language", "Bengali"),
                    channelObj.optString("country", "Bangladesh"),
                    channelObj.optDouble("confidence_score", 1.0).toFloat(),
                    channelObj.optString("verification_status", "VERIFIED")
                )
            )
        }
    }

    var competitionName = obj.optString("competition_name")
    val roundName = obj.optString("round_name")
    val title = obj.optString("title")
    val sportType = obj.optString("sport_type", "football")

    // Fall back to round name, title or a generic label when the competition name is missing
    if (competitionName.isBlank() || competitionName == "null") {
        competitionName = if (!roundName.isBlank() && roundName != "null" && !roundName.equals("Live", ignoreCase = true)) {
            roundName
        } else if (!title.isBlank() && title != "null") {
            title
        } else if (sportType.contains("cricket", ignoreCase = true)) {
            "International Cricket"
        } else if (sportType.contains("football", ignoreCase = true)) {
            "Football Championship"
        } else {
            "Live Sports Event"
        }
    }

    val startTime = formatSportsTime(obj.optString("start_time"))
    val homeScore = obj.optString("home_score", "").takeIf { it != "null" } ?: ""
    val awayScore = obj.optString("away_score", "").takeIf { it != "null" } ?: ""
    val liveMinute = obj.optString("live_minute").takeIf { it != "null" } ?: ""
    val currentPeriod = obj.optString("current_period").takeIf { it != "null" } ?: ""

    return SportsMatch(
        obj.optString("id"),
        obj.optString("competition_id"),
        competitionName,
        sportType,
        title,
        roundName,
        obj.optString("venue"),
        startTime,
        obj.optString("status", "UPCOMING"),
        obj.optString("home_team_name"),
        obj.optString("away_team_name"),
        obj.optString("home_team_logo"),
        obj.optString("away_team_logo"),
        homeScore,
        awayScore,
        liveMinute,
        currentPeriod,
        obj.optBoolean("is_featured", false),
        channels
    )
}
