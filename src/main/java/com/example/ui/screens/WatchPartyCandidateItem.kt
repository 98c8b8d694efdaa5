/*
 * Renders one search candidate in a lazy list as a clickable card, looked up by index. Its media
 * type picks an accent color and an icon, which go with the candidate to
 * WatchPartyCandidateCardContent, and clicks are routed through WatchPartyCandidateSelectAction
 * built from onSelect.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.data.CoWatchSearchCandidate

class WatchPartyCandidateItem(
    private val items: List<CoWatchSearchCandidate>,
    private val onSelect: Function5<Long, String, String, String, String?, Unit>
) {

    @Composable
    operator fun invoke(
        parent: LazyItemScope,
        index: Int
    ) {
        // index must lie within items or the lookup throws; parent is never read.
        val candidate = items[index]
        // Matching is exact and case-sensitive, so "youtube" or any unlisted type takes the else
        // branch, the same fallback the icon choice uses.
        val accentColor = when (candidate.mediaType) {
            "YOUTUBE" -> Color(4294919236L)
            "LIVE_TV" -> Color(4278249078L)
            "COURSE" -> Color(4280908287L)
            else -> Color(4294901845L)
        }
        val icon = when (candidate.mediaType) {
            "YOUTUBE" -> Icons.Filled.PlayArrow
            "LIVE_TV" -> Icons.Filled.Tv
            "COURSE" -> Icons.Filled.School
            else -> Icons.Filled.Movie
        }
        Card(
            onClick = remember(onSelect, candidate) {
                WatchPartyCandidateSelectAction(onSelect, candidate)
            },
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(
                containerColor = Color(4280032040L)
            )
        ) {
            WatchPartyCandidateCardContent(
                accentColor = accentColor,
                candidate = candidate,
                icon = icon
            )
        }
    }
}
