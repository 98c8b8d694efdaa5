package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.StreamingViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Top-level helpers of the sports hub screen: the launcher that starts loading
// sports data, and a scorer that maps a stream URL to a score by its host.

private fun fetchSportsData(
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    viewModel: StreamingViewModel,
    liveMatches: MutableState<List<SportsMatch>>,
    upcomingMatches: MutableState<List<SportsMatch>>,
    recentMatches: MutableState<List<SportsMatch>>
) {
    scope.launch {
        // Set before the switch to IO, so the flag flips on the scope's own dispatcher ahead of
        // any subscription work.
        isLoading.value = true
        withContext(Dispatchers.IO) {
            // isLoading is handed on, so clearing the flag is left to this call.
            subscribeSportsMatches(viewModel, liveMatches, upcomingMatches, recentMatches, isLoading)
        }
    }
}

private fun channelReliabilityScore(url: String): Int {
    // Lowercased so checks ignore case; they match substrings anywhere in the URL, not only the
    // host.
    val u = url.lowercase()
    // First matching branch wins, so reordering changes scores; a URL matching none scores 2.
    return when {
        // Live API proxy
        u.contains("sports-proxy.example/api/live/") -> 0
        // Known direct stream hosts and CDNs
        u.contains("raw.githubusercontent.com") ||
        u.contains("203.0.113.10") ||
        u.contains("203.0.113.11") ||
        u.contains("203.0.113.12") ||
        u.contains("amagi.tv") ||
        u.contains("cloudfront.net") ||
        u.contains("akamaized.net") -> 1
        // Custom API proxies
        u.contains("/api/tapmad/") || u.contains("/api/fancode/") -> 4
        // Other known stream hosts
        u.contains("aynaott.com") ||
        u.contains("203.0.113.13") ||
        u.contains("streams-relay.example") -> 5
        else -> 2
    }
}
