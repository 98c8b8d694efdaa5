/*
 * Draws one continue-watching card for the item at a given index of a lazy list, fading and
 * growing it in on first appearance. The class captures the item list, view model, click
 * callbacks, channel list and colors once. The lazy list calls invoke with its item scope and an
 * index. A click passes the item and every captured callback to
 * ContinueWatchingHelpers.playContinueWatchingItem. The card body is drawn by
 * ContinueWatchingRowCardContent. The title and subtitle below it come from cleanDisplayTitle and
 * formatContinueWatchingSubtitle.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.ContinueWatchingItem
import com.example.data.LiveChannel
import com.example.data.StreamingViewModel
import com.example.data.cleanDisplayTitle
import com.example.data.formatContinueWatchingSubtitle
import com.example.ui.theme.AppColors
import com.example.ui.theme.LocalAppColors

class ContinueWatchingRowItemContent(
    private val items: List<ContinueWatchingItem>,
    private val viewModel: StreamingViewModel,
    private val onMovieClick: (ContinueWatchingItem) -> Unit,
    private val onSeriesClick: (ContinueWatchingItem) -> Unit,
    private val allChannels: List<LiveChannel>,
    private val onMovieBoxClick: (ContinueWatchingItem) -> Unit,
    private val appColors: AppColors,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The list lookup throws IndexOutOfBoundsException for an index outside items, so callers
        // must pass an index below items.size.
        val item = items[index]
        // Starting values are 90% size and fully transparent. They are remembered per slot so
        // recomposition keeps them, and the LaunchedEffect below sets both to 1 after the first
        // composition.
        var scale by remember { mutableStateOf(0.9f) }
        var alpha by remember { mutableStateOf(0f) }
        // Entrance animation, restarted whenever the item changes
        LaunchedEffect(item.id) {
            alpha = 1f
            scale = 1f
        }

        // Every value the lambda captures is a key. A new click handler is built only when one of
        // them changes, so a click never runs an outdated item or callback.
        val onClick = remember(item, viewModel, onMovieClick, onSeriesClick, allChannels, onMovieBoxClick) {
            {
                ContinueWatchingHelpers.playContinueWatchingItem(
                    item = item,
                    viewModel = viewModel,
                    onMovieClick = onMovieClick,
                    onSeriesClick = onSeriesClick,
                    allChannels = allChannels,
                    onMovieBoxClick = onMovieBoxClick,
                )
            }
        }

        Column(
            modifier = Modifier
                .width(200.dp)
                .graphicsLayer {
                    scaleX = scale
                    scaleY = scale
                    this.alpha = alpha
                }
                .clickable(onClick = onClick)
                .testTag("continue_watching_card_${item.id}"),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1.6842105f),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = LocalAppColors.current.cardBg),
                border = BorderStroke(1.dp, LocalAppColors.current.border)
            ) {
                ContinueWatchingRowCardContent(
                    viewModel = viewModel,
                    item = item,
                )
            }
            Spacer(modifier = Modifier.height(8.dp))
            // The title is cleaned and clipped to one line with an ellipsis. The subtitle below
            // follows the same one-line rule in a smaller, secondary-colored style.
            Text(
                text = cleanDisplayTitle(item.title),
                color = appColors.textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Spacer(modifier = Modifier.height(3.dp))
            Text(
                text = formatContinueWatchingSubtitle(item),
                color = appColors.textSecondary,
                fontSize = 12.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}
