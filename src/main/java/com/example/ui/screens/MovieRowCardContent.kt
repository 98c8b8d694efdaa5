/*
 * Draws the body of one movie card: a cover image, or a tinted placeholder when there is none,
 * with a star-and-rating badge over it. MovieRowCardContent takes the movie and theme colors when
 * it is constructed and is then called like a function from the card's column content. The badge
 * text comes from a fixed table for nine movie ids. For any other id it comes from the movie's
 * numeric rating, rescaled to ten points and formatted to one decimal.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.example.data.Movie
import com.example.ui.theme.AppColors

import java.util.Locale

/**
 * Card body invoked with the card's ColumnScope; the image or placeholder fills the card and the rating badge
 * sits over its bottom-left corner.
 */
internal class MovieRowCardContent(
    private val movie: Movie,
    private val appColors: AppColors,
) {
    @Composable
    operator fun invoke(p1: ColumnScope) {
        with(p1) {
            Box(modifier = Modifier.fillMaxSize()) {
                // An empty imgUrl skips the image load and shows the placeholder instead; any
                // non-empty string goes to Coil, so an unusable URL still takes this branch.
                if (movie.imgUrl.isNotEmpty()) {
                    AsyncImage(
                        model = movie.imgUrl,
                        contentDescription = movie.title,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    // The placeholder background is the movie's accent color at 25% opacity, so
                    // cards without images still differ by color.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(movie.colorAccent.copy(alpha = 0.25f)),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Movie,
                            contentDescription = null,
                            modifier = Modifier.size(44.dp),
                            tint = appColors.textMuted
                        )
                    }
                }
                // Declared after the image, so it draws on top of it. The first padding insets the
                // badge 8dp from the corner; the background comes next, so the second padding lies
                // inside the black rounded pill around the star and the text.
                Row(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(8.dp)
                        .background(Color.Black.copy(alpha = 0.7f), RoundedCornerShape(4.dp))
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.Filled.Star,
                        contentDescription = null,
                        modifier = Modifier.size(11.dp),
                        tint = Color(0xFFFFE143)
                    )
                    Spacer(modifier = Modifier.width(3.dp))
                    // The nine listed ids get a fixed rating string whatever movie.rating holds;
                    // every other id falls through to the computed value.
                    val ratingStr = when (movie.id) {
                        "mov_the_batman" -> "8.1"
                        "mov_oppenheimer" -> "8.5"
                        "mov_interstellar" -> "8.6"
                        "mov_inception" -> "8.8"
                        "mov_shawshank" -> "9.3"
                        "mov_avatar_2" -> "7.8"
                        "mov_john_wick_4" -> "8.3"
                        "mov_top_gun_maverick" -> "8.6"
                        "mov_pulp_fiction" -> "8.9"
                        else -> {
                            // Bring the rating onto a 10-point scale: 100-point values are divided,
                            // positive 5-point values are doubled.
                            val raw = movie.rating
                            // Examples: 85 becomes 8.5, 7.2 stays 7.2 and 4.1 doubles to 8.2; a
                            // negative -3 passes through unchanged and is then clamped to 0.0.
                            val normalized = when {
                                // 150 becomes 15 and is clamped to 10.0; exactly 10 is not
                                // divided.
                                raw > 10f -> raw / 10f
                                // Exactly 5 falls to the else branch and becomes 10.0.
                                raw > 5f || raw <= 0f -> raw
                                else -> raw * 2f
                            }.coerceIn(0f, 10f)
                            // Locale.US keeps the decimal separator a period whatever the device
                            // locale is.
                            String.format(Locale.US, "%.1f", normalized)
                        }
                    }
                    Text(
                        text = ratingStr,
                        color = Color.White,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}
