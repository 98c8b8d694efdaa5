/*
 * Renders one watchlist movie as a fixed-width poster card with its title underneath, looked up by
 * index in the list WatchlistItemContent holds. Per-movie scale and alpha states feed a graphics
 * layer, and a launched effect drives them up to full size and opacity. Tapping anywhere in the
 * column passes the movie to the view model's selectMovie.
 */
package com.example.ui.screens

import androidx.compose.animation.core.animate
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.Movie
import com.example.data.StreamingViewModel
import com.example.ui.theme.AppColors

/**
 * Delegates the poster body inside the card to movieCardBody unchanged.
 */
@Composable
private fun watchlistCardContent(movie: Movie, appColors: AppColors) = movieCardBody(movie, appColors)

/**
 * Composes one watchlist card in a LazyRow slot. Each card scales and fades in
 * when its movie first appears.
 */
internal class WatchlistItemContent(
    private val items: List<Movie>,
    private val viewModel: StreamingViewModel,
    private val appColors: AppColors,
) {
    // i must be a valid index into items, or items[i] throws IndexOutOfBoundsException.
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val movie = items[i]
        // Keyed on movie.id so a reused slot showing a different movie restarts at 0.9 scale and
        // zero alpha instead of keeping the previous values.
        val scale = remember(movie.id) { mutableStateOf(0.9f) }
        val alpha = remember(movie.id) { mutableStateOf(0f) }
        // The two animations run one after the other: the card grows from 0.9 to 1 while still
        // invisible, and only then fades in; a new movie.id cancels and restarts both.
        LaunchedEffect(movie.id) {
            animate(0.9f, 1f) { value, _ -> scale.value = value }
            animate(0f, 1f) { value, _ -> alpha.value = value }
        }
        // Reading the states inside the graphicsLayer lambda updates only the layer each frame,
        // not the whole composition.
        Column(
            modifier = Modifier
                .width(130.dp)
                .graphicsLayer { scaleX = scale.value; scaleY = scale.value; this.alpha = alpha.value }
                .clickable { viewModel.selectMovie(movie) }
                .testTag("watchlist_card_${movie.id}"),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A 2:3 aspect ratio at 130 dp width gives a 195 dp tall poster.
            Card(
                modifier = Modifier.width(130.dp).aspectRatio(2f / 3f),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = appColors.cardBg),
                border = BorderStroke(1.dp, appColors.border),
            ) { watchlistCardContent(movie, appColors) }
            Spacer(Modifier.height(6.dp))
            // Long titles are cut to one ellipsized line so every card keeps the same height.
            Text(
                text = movie.title, color = appColors.textPrimary,
                fontSize = 12.sp, fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis, maxLines = 1,
            )
        }
    }
}
