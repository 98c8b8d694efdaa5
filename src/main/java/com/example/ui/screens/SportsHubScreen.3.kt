package com.example.ui.screens

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.StreamingViewModel
import com.example.ui.theme.LocalAppColors
import com.example.ui.theme.RobotoSlab

@Composable
fun SportsHubScreen(
    viewModel: StreamingViewModel,
    onMatchClick: (SportsMatch) -> Unit = {}
) {
    val colors = LocalAppColors.current
    val dark = colors.isDark
    val sportsMatches by viewModel.sportsMatches.collectAsStateWithLifecycle()
    // The filter values must match the when branches in filteredMatches exactly ("All", "Live",
    // "Upcoming").
    var selectedFilter by remember { mutableStateOf("All") }
    var selectedMovie by remember { mutableStateOf<Movie?>(null) }

    val listState = androidx.compose.foundation.lazy.rememberLazyListState()

    // In dark mode these colours are fixed values instead of theme colours.
    val systemBg = if (dark) Color(0xFF050510) else colors.background
    val systemTextPrimary = if (dark) Color(0xFFFFFFFF) else colors.textPrimary
    val systemTextMuted = if (dark) Color(0xFF8888A0) else colors.textSecondary
    val systemTextTertiary = if (dark) Color(0xFF666680) else colors.textTertiary

    // These counts feed the tab labels and are recomputed on every recomposition. The Live count
    // includes RECENT matches.
    val onlyLive = sportsMatches.filter { it.status.equals("LIVE", ignoreCase = true) || it.status.equals("RECENT", ignoreCase = true) }
    val onlyUpcoming = sportsMatches.filter { it.status.equals("UPCOMING", ignoreCase = true) }

    // Recomputed only when the match list or the filter changes. "All" keeps LIVE, RECENT and
    // UPCOMING and drops any other status. An unknown filter value keeps every match.
    val filteredMatches = remember(sportsMatches, selectedFilter) {
        sportsMatches
            .filter { match ->
                when (selectedFilter) {
                    "All"     -> match.status.equals("LIVE", ignoreCase = true) || match.status.equals("RECENT", ignoreCase = true) || match.status.equals("UPCOMING", ignoreCase = true)
                    "Live"    -> match.status.equals("LIVE", ignoreCase = true) || match.status.equals("RECENT", ignoreCase = true)
                    "Upcoming"-> match.status.equals("UPCOMING", ignoreCase = true)
                    else      -> true
                }
            }
            .sortedBy {
                // Live first, then recent, then upcoming, then anything else. sortedBy is stable,
                // so matches with the same status keep their incoming order. For example,
                // [UPCOMING a, LIVE b, RECENT c, LIVE d] becomes [b, d, c, a].
                when {
                    it.status.equals("LIVE", ignoreCase = true)   -> 0
                    it.status.equals("RECENT", ignoreCase = true) -> 1
                    it.status.equals("UPCOMING", ignoreCase = true)-> 2
                    else -> 3
                }
            }
    }

    // While a movie is selected, the player replaces the whole hub. Closing the player or going to
    // login clears the selection and shows the list again, and switching replaces the movie in
    // place.
    if (selectedMovie != null) {
        PlayerScreen(
            movie = selectedMovie!!,
            viewModel = viewModel,
            onNavigateToLogin = { selectedMovie = null },
            onClose = { selectedMovie = null },
            onSwitchMovie = { selectedMovie = it }
        )
    } else {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(systemBg)
                .statusBarsPadding()
        ) {
            // Filter tab row with equal-width tabs
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                shape = RoundedCornerShape(11.dp),
                colors = CardDefaults.cardColors(
                    containerColor = if (dark) Color(0xFF131325) else colors.cardBgSecondary
                ),
                border = BorderStroke(0.8.dp, if (dark) Color(0xFF1A1A35) else colors.border)
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Each tab has weight 1f, so the three tabs split the row width equally.
                    Box(
                        Modifier
                            .weight(1f)
                            .clickable { selectedFilter = "All" }
                            .padding(vertical = 4.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // The All count is the size of the full list, so it includes statuses that
                        // the All filter does not show.
                        AllFilterLabel(count = sportsMatches.size, selected = selectedFilter == "All", textColor = systemTextTertiary)
                    }

                    Box(
                        Modifier
                            .weight(1f)
                            .clickable { selectedFilter = "Live" }
                            .padding(vertical = 4.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        LiveFilterLabel(count = onlyLive.size, selected = selectedFilter == "Live", textColor = systemTextTertiary)
                    }

                    Box(
                        Modifier
                            .weight(1f)
                            // Tapping the selected Upcoming tab again falls back to All
                            .clickable { selectedFilter = if (selectedFilter == "Upcoming") "All" else "Upcoming" }
                            .padding(vertical = 4.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        UpcomingFilterLabel(count = onlyUpcoming.size, selected = selectedFilter == "Upcoming", textColor = systemTextTertiary)
                    }
                }
            }

            // This state is shown whenever the current filter leaves no matches, including when
            // the feed itself is empty.
            if (filteredMatches.isEmpty()) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(top = 24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    Text(text = "🏏", fontSize = 30.sp)
                    Spacer(Modifier.height(2.dp))
                    Text(text = "No matches", fontFamily = RobotoSlab, fontSize = 12.5.sp, fontWeight = FontWeight.Black, color = systemTextPrimary)
                    Spacer(Modifier.height(1.dp))
                    Text(text = "Check back later", fontFamily = RobotoSlab, fontSize = 10.sp, color = systemTextMuted)
                }
            } else {
                LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(top = 10.dp, bottom = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(5.dp)
                ) {
                    // Match ids are the item keys and must be unique within the filtered list,
                    // because LazyColumn throws on duplicate keys.
                    items(filteredMatches, key = { it.id }) { match ->
                        val isLive = match.status.equals("LIVE", ignoreCase = true)
                        val isRecentResult = match.status.equals("RECENT", ignoreCase = true)
                        MatchCardItem(
                            match = match,
                            onMatchClick = {
                                if (isLive || isRecentResult) {
                                    // A playVideoId starting with "http" opens the player in
                                    // place, using a Movie built from the match. Its id is
                                    // "sports_" plus the match id, so "42" becomes "sports_42",
                                    // and its rating is "LIVE" even for recent matches. Any other
                                    // playVideoId is passed to the caller's onMatchClick.
                                    if (match.playVideoId.startsWith("http")) {
                                        selectedMovie = Movie(
                                            id = "sports_${match.id}", name = match.title, category = "Sports",
                                            logo = match.thumbnail.ifBlank { "https://logo.clearbit.com/t.co" },
                                            videoId = match.playVideoId, rating = "LIVE"
                                        )
                                    } else {
                                        onMatchClick(match)
                                    }
                                }
                            }
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun MatchCardItem(
    match: SportsMatch,
    onMatchClick: () -> Unit
) {
    val colors = LocalAppColors.current
    val dark = colors.isDark

    val isLive = match.status.equals("LIVE", ignoreCase = true)
    val isRecent = match.status.equals("RECENT", ignoreCase = true)
    // Having channels alone makes the card clickable, whatever the status. For the score check
    // below, homeScore "0" with awayScore "-" counts as no score, while "0" with "2" counts as a
    // score.
    val hasDirectPlayable = match.channels.isNotEmpty()
    // A score counts only when it is not blank and not a placeholder value
    val hasScore = (!match.homeScore.isBlank() && match.homeScore != "0" && match.homeScore != "-" && match.homeScore != "null")
            || (!match.awayScore.isBlank() && match.awayScore != "0" && match.awayScore != "-" && match.awayScore != "null")

    val infiniteTransition = rememberInfiniteTransition(label = "pulse")
    // The alpha runs from 0.4 to 1 over 800 ms and then back, so one full pulse takes 1.6 s. It
    // runs for every card, not only live ones.
    val alpha by infiniteTransition.animateFloat(
        initialValue = 0.4f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(800, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "alpha"
    )

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp)
            .then(if (isLive || isRecent || hasDirectPlayable) Modifier.clickable { onMatchClick() } else Modifier),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (dark) (if (isLive) Color(0xFF0D0B12) else Color(0xFF090A0E))
            else colors.cardBgSecondary,
        ),
        border = BorderStroke(
            width = if (isLive) 1.2.dp else if (isRecent && hasDirectPlayable) 1.dp else 0.8.dp,
            color = if (isLive) Color(0xFFE50914).copy(alpha = 0.85f)
            else if (isRecent && hasDirectPlayable) Color(0xFF1E3A8A)
            else if (dark) Color(0xFF262A36) else colors.border
        )
    ) {
        MatchCardContent(isLive, isRecent, match, dark, colors, alpha, hasScore)
    }
}

@Composable
private fun LiveFilterLabel(count: Int, selected: Boolean, textColor: Color) {
    Text(
        text = "Live ($count)",
        color = if (selected) Color.White else textColor,
        fontSize = 11.5.sp,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
        fontFamily = RobotoSlab,
        textAlign = TextAlign.Center,
        modifier = Modifier.padding(vertical = 7.dp)
    )
}

@Composable
private fun UpcomingFilterLabel(count: Int, selected: Boolean, textColor: Color) {
    Text(
        text = "Upcoming ($count)",
        color = if (selected) Color.White else textColor,
        fontSize = 11.5.sp,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
        fontFamily = RobotoSlab,
        textAlign = TextAlign.Center,
        modifier = Modifier.padding(vertical = 7.dp)
    )
}

@Composable
private fun AllFilterLabel(count: Int, selected: Boolean, textColor: Color) {
    Row(
        Modifier.padding(vertical = 7.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only the selected All tab shows the check icon.
        if (selected) {
            Icon(Icons.Filled.Check, contentDescription = null, modifier = Modifier.size(13.dp), tint = Color.White)
            Spacer(Modifier.width(3.dp))
        }
        Text(
            text = "All ($count)",
            color = if (selected) Color.White else textColor,
            fontSize = 11.5.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
            fontFamily = RobotoSlab
        )
    }
}

/**
 * Status is compared case-insensitively everywhere on this screen. The id is used both as the list
 * key and inside the player movie id.
 */
data class SportsMatch(
    val id: String,
    val sport: String,
    val league: String,
    val title: String,
    val team1: String,
    val team2: String,
    val flag1: String,
    val flag2: String,
    val homeScore: String = "",
    val awayScore: String = "",
    val time: String,
    val status: String, // "LIVE", "UPCOMING", "RECENT"
    val channels: List<String> = emptyList(),
    val thumbnail: String = "",
    val playVideoId: String = ""
)
