package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.data.StreamingViewModel
import com.example.ui.theme.LocalAppColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The live sports row on Home: the gateway's matches live now that are not over; a tap opens the Sports Center. */
@Composable
fun HomeLiveSportsRow(viewModel: StreamingViewModel, onOpenSports: () -> Unit) {
    val colors = LocalAppColors.current
    val liveMatches = remember { mutableStateOf<List<SportsMatch>>(emptyList()) }
    LaunchedEffect(Unit) { withContext(Dispatchers.IO) { LiveSportsFeedLoader(viewModel, liveMatches).load() } }
    // One read of the list for the cards and their count (a count read inside the LazyRow can run ahead of the cards' list).
    val matches = liveMatches.value
    val row = LiveMatchItems(matches, { onOpenSports() }, colors.isDark, colors)
    LazyRow(Modifier.testTag("home_live_sports"), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        items(matches.size) { with(row) { LiveMatchItem(it) } }
    }
}
