/*
 * Shows one movie tile for a lazy list item: a 2:3 poster card above a one-line bold title, 130dp
 * wide. A click goes either to the movie or to the VIP unlock flow, depending on isUserVip. The
 * card's inner content is handed to AdultCinemaRowCardContent along with the same VIP flag, so the
 * lock state in the border and inside the card stays in step.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.Movie
import com.example.ui.theme.AppColors

@Composable
fun LazyItemScope.AdultCinemaRowItem(
    items: List<Movie>,
    index: Int,
    isUserVip: Boolean,
    onMovieClick: (Movie) -> Unit,
    onUnlockVipClick: () -> Unit,
    appColors: AppColors
) {
    // The caller passes the whole list plus a position, so index must lie within items or this
    // throws IndexOutOfBoundsException.
    val movie = items[index]
    // Keyed on every captured value so the lambda is rebuilt when any of them changes; for
    // example, once isUserVip flips to true, the next click calls onMovieClick instead of the
    // stale unlock path.
    val onClick = androidx.compose.runtime.remember(isUserVip, onMovieClick, movie, onUnlockVipClick) {
        { if (isUserVip) onMovieClick(movie) else onUnlockVipClick() }
    }
    // The clickable sits on the whole column, so both the poster and the title open the movie or
    // the unlock prompt.
    Column(
        modifier = Modifier.width(130.dp).clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A 130dp width with a 2/3 aspect ratio gives a card 195dp tall.
        Card(
            modifier = Modifier
                .width(130.dp)
                .aspectRatio(2f / 3f),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = appColors.cardBg),
            // Non-VIP users see a gold border hinting at locked content
            border = BorderStroke(1.dp, if (!isUserVip) Color(0xFFFFB800).copy(alpha = 0.4f) else appColors.border)
        ) {
            AdultCinemaRowCardContent(movie, isUserVip)
        }
        Spacer(modifier = Modifier.height(6.dp))
        // One line with an ellipsis keeps every tile the same height however long the title is.
        Text(
            text = movie.title,
            color = appColors.textPrimary,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
