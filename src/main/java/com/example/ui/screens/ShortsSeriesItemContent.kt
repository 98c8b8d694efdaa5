/*
 * Renders one short-series entry of a lazy list by index as a 130dp-wide column. The whole column
 * is clickable and stacks a bordered 2:3 card filled by ShortsSeriesCardContent, a one-line title
 * and a one-line caption with the category and episode count. The list, the click callback and the
 * theme colors are fixed at construction. Each call reads items[index], so index must lie within
 * the list.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.ShortSeries
import com.example.ui.theme.AppColors

internal class ShortsSeriesItemContent(
    private val items: List<ShortSeries>,
    private val onSeriesClick: (ShortSeries) -> Unit,
    private val appColors: AppColors
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // Throws IndexOutOfBoundsException when index is outside items, so the caller's item count
        // must match this list's size.
        val series = items[index]
        // Card 130dp wide with a 2:3 aspect ratio
        Column(
            modifier = Modifier.width(130.dp).clickable(onClick = { onSeriesClick(series) }),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment= Alignment.Start) {
            // A width of 130dp with aspectRatio 2/3 makes the card 195dp tall.
            Card(
                modifier = Modifier.width(130.dp).aspectRatio(2.0f/3.0f),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = appColors.cardBg),
                border = BorderStroke(1.dp, appColors.border)
            ) {
                ShortsSeriesCardContent(series)
            }
            Spacer(modifier = Modifier.height(5.dp))

            // Title
            Text(
                text = series.title,
                color = appColors.textPrimary,
                fontSize = 11.5.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )

            Spacer(modifier = Modifier.height(2.dp))

            // Episode Count & Category
            val episodeCount = kotlin.math.max(series.totalEpisodes, series.episodes.size)
            // The count shown is the larger of totalEpisodes and the loaded episodes list size;
            // for example, totalEpisodes 0 with 8 loaded episodes shows "8 Episodes".
            Text(
                text = "${series.category} • $episodeCount Episodes",
                color = appColors.textMuted,
                fontSize = 9.5.sp,
                maxLines = 1
            )
        }
    }
}
