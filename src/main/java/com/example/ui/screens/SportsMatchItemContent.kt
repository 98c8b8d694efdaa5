/*
 * Renders one sports match of a lazy list as a 260dp-wide clickable card. It takes items[index]
 * and passes it to SportsMatchCardContent, together with the theme colors and a live flag. The
 * live flag also switches the card border to a semi-transparent red.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.data.Movie
import com.example.ui.theme.AppColors

private class SportsMatchItemContent(
    private val items: List<Movie>,
    private val appColors: AppColors,
    private val onMatchClick: (Movie) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val match = items[index]
        // A match counts as live when rated equals "Live" in any letter case, or when the synopsis
        // contains "Live" anywhere, ignoring case.
        val isLive = (match.rated.equals("Live", ignoreCase = true) || match.synopsis.contains("Live", ignoreCase = true))

        // Sports Card Styling
        Card(
            colors = CardDefaults.cardColors(containerColor = appColors.cardBg),
            shape = RoundedCornerShape(14.dp),
            border = BorderStroke(1.dp, if (isLive) Color(0xFFE50914).copy(alpha = 0.6f) else appColors.border),
            modifier = Modifier.width(260.dp).clickable(onClick = { onMatchClick(match) })
        ) {
            SportsMatchCardContent(appColors, match, isLive)
        }
    }
}
