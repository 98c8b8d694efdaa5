package com.example.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.LiveChannel
import com.example.data.Movie
import com.example.data.StreamingViewModel
import com.example.ui.theme.robotoSlab
import kotlinx.coroutines.CoroutineScope

// Builds the server options for a match, publishes them and starts playback of the first one.
private fun playSportsMatch(
    model: StreamingViewModel,
    liveChannelsState: State<List<LiveChannel>>,
    selectedMovieState: MutableState<Movie?>,
    match: SportsMatch
) {
    val serverOptions = mutableListOf<Pair<String, String>>()
    val serverBase = model.gatewayBaseUrl.trimEnd('/')
    
    // Any one of these marks the match as a highlight, even if the status says otherwise.
    val isHighlight = match.status.equals("RECENT", ignoreCase = true) || match.roundName.contains("Highlights", ignoreCase = true) || match.id.contains("toffee") || match.id.startsWith("hl_")

    if (isHighlight) {
        // Prefixes are stripped in this order, so "toffee_hl_42" becomes "42", and an id produced
        // by the "sports_" prefix below is stripped too.
        val rawEventId = match.id.removePrefix("toffee_").removePrefix("hl_").removePrefix("sports_")
        val masterPlaylist = "$serverBase/api/videos/toffee_hl_$rawEventId"
        val toffeeBackup = "$serverBase/api/toffee/stream/$rawEventId"
        
        match.channels.forEachIndexed { index, channel ->
            val rawUrl = channel.streamUrl.trim()
            // Skip voddrmprod-cdn links
            if (rawUrl.isNotBlank() && !rawUrl.contains("voddrmprod-cdn")) {
                val fullUrl = if (rawUrl.startsWith("http")) rawUrl else "$serverBase$rawUrl"
                // Neither label is closed here; the closing parenthesis is appended when the
                // option is added.
                val label = if (fullUrl.contains("youtube.com") || fullUrl.contains("youtu.be")) {
                    "Highlights HD (Server ${index + 1}"
                } else {
                    "Server ${index + 1} (${channel.name}"
                }
                serverOptions.add(Pair("$label)", fullUrl))
            }
        }

        // The built-in highlight URLs go after the channel servers and are skipped if a channel
        // already points at them.
        if (serverOptions.none { it.second == masterPlaylist }) {
            serverOptions.add(Pair("Toffee Highlights HD", masterPlaylist))
        }
        if (serverOptions.none { it.second == toffeeBackup }) {
            serverOptions.add(Pair("Highlights Backup HD", toffeeBackup))
        }
    } else {
        if (match.channels.isNotEmpty()) {
            // Lower reliability scores come first, and the first option becomes the one that
            // plays.
            val sortedChannels = match.channels.sortedBy { channelReliabilityScore(it.streamUrl) }
            sortedChannels.forEach { channel ->
                val rawUrl = channel.streamUrl.trim()
                if (rawUrl.isNotBlank()) {
                    val fullUrl = if (rawUrl.startsWith("http")) rawUrl else "$serverBase$rawUrl"
                    if (serverOptions.none { it.second == fullUrl }) {
                        // Numbering uses the current list size, so numbers stay consecutive after
                        // duplicates or blank URLs are skipped.
                        serverOptions.add(Pair("Server ${serverOptions.size + 1} (${channel.name})", fullUrl))
                    }
                }
            }
        }

        val sportType = match.sportType.lowercase()
        val liveChannels = liveChannelsState.value
        
        var related = liveChannels.filter { tv ->
            val combinedText = "${tv.name} ${tv.category}".lowercase()
            // Only the first matching sport applies, so a type containing both "cricket" and
            // "football" uses the cricket keywords.
            when {
                sportType.contains("cricket") -> {
                    combinedText.contains("cricket") || combinedText.contains("willow") || 
                    combinedText.contains("star sports") || combinedText.contains("t sports") || 
                    combinedText.contains("a sports") || combinedText.contains("sky sports cricket") || 
                    combinedText.contains("ten 1") || combinedText.contains("ten 2")
                }
                sportType.contains("football") -> {
                    combinedText.contains("football") || combinedText.contains("soccer") || 
                    combinedText.contains("bein") || combinedText.contains("sony sports") || 
                    combinedText.contains("sky sports") || combinedText.contains("supersport") || 
                    combinedText.contains("arena sport")
                }
                else -> combinedText.contains("sport")
            }
        }

        // If no channel matches the sport keywords, any channel with "sport" in its name or
        // category is used instead.
        if (related.isEmpty()) {
            related = liveChannels.filter { it.category.contains("sport", ignoreCase = true) || it.name.contains("sport", ignoreCase = true) }
        }

        // At most six related channels are added, but every fallback URL of each one is added.
        related.sortedBy { channelReliabilityScore(it.streamUrl) }.take(6).forEach { tv ->
            val mainUrl = if (tv.streamUrl.startsWith("http")) tv.streamUrl else "$serverBase${tv.streamUrl}"
            if (serverOptions.none { it.second == mainUrl }) {
                serverOptions.add(Pair("Server ${serverOptions.size + 1} (${tv.name})", mainUrl))
            }
            tv.fallbackStreamUrls.sortedBy { channelReliabilityScore(it) }.forEachIndexed { idx, fallback ->
                val fbUrl = if (fallback.startsWith("http")) fallback else "$serverBase$fallback"
                if (serverOptions.none { it.second == fbUrl }) {
                    serverOptions.add(Pair("Server ${serverOptions.size + 1} (${tv.name} Backup ${idx + 1})", fbUrl))
                }
            }
        }

        // T Sports is added last in the live branch unless it is already in the list.
        val tspUrl = "$serverBase/api/live/tsports/live.m3u8"
        if (serverOptions.none { it.second == tspUrl }) {
            serverOptions.add(Pair("Server ${serverOptions.size + 1} (T Sports HD)", tspUrl))
        }
    }

    // The options are published before the selection changes.
    model.setSportsServerOptions(serverOptions)
    
    val firstUrl = serverOptions.firstOrNull()?.second ?: "$serverBase/api/live/tsports/live.m3u8"
    // Live ids get the "sports_" prefix, and highlight ids keep their own.
    val finalId = if (isHighlight) match.id else "sports_${match.id}"

    val mockChannel = Movie(
        id = finalId,
        title = "${match.homeTeamName} vs ${match.awayTeamName}",
        imageUrl = match.homeTeamLogo.ifBlank { match.awayTeamLogo },
        placeholderColor = Color(0xFFE50914),
        imdbRating = match.competitionName,
        rating = 4.9f,
        duration = if (match.status.equals("LIVE", true)) "LIVE" else match.startTime,
        year = 2026,
        description = "${match.homeTeamName} vs ${match.awayTeamName} • ${match.competitionName} • ${match.venue}",
        cast = listOf(match.homeTeamName, match.awayTeamName),
        trailerUrl = "",
        streamUrl = firstUrl
    )
    selectedMovieState.value = mockChannel
}

@Composable
private fun SportsHubBackIcon(tint: Color) {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = tint)
}

private fun refreshSportsData(
    scope: CoroutineScope,
    firstState: MutableState<*>,
    model: StreamingViewModel,
    secondState: MutableState<*>,
    thirdState: MutableState<*>,
    fourthState: MutableState<*>
) {
    // The states are passed on in the same order they were received.
    fetchSportsData(scope, firstState, model, secondState, thirdState, fourthState)
}

private fun selectSportCategory(tab: SportCategoryTab, categoryState: MutableState<String>) {
    categoryState.value = tab.name
}

// Tapping the active filter resets it to "All".
private fun toggleRecentFilter(isSelected: Boolean, filterState: MutableState<String>) {
    // Selecting the filter while it is already active turns it off.
    filterState.value = if (isSelected) "All" else "Recent"
}

@Composable
private fun RecentFilterLabel(count: Int, isSelected: Boolean, unselectedColor: Color) {
    Text(
        text = "Recent ($count)",
        modifier = Modifier.padding(vertical = 7.dp),
        color = if (isSelected) Color.White else unselectedColor,
        fontSize = 11.5.sp,
        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
        fontFamily = robotoSlab,
        textAlign = TextAlign.Center
    )
}

// Tapping the active filter resets it to "All".
private fun toggleLiveFilter(isSelected: Boolean, filterState: MutableState<String>) {
    filterState.value = if (isSelected) "All" else "Live"
}
