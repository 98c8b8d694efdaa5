/*
 * Draws a top-10 movie card's content: the movie's image cropped to fill the card, a gradient "TOP
 * 10" badge pinned top-right and a star-and-rating chip pinned bottom-left. The card calls the
 * instance with its ColumnScope, and all three layers stack in one full-size Box, so later
 * children paint over the image. The rating text comes from a fixed table for certain movie ids
 * and otherwise from the movie's own rating rescaled to ten points.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.data.Movie
import java.util.Locale

/**
 * Column content of a top-10 card: invoked with the card's ColumnScope.
 */
internal class Top10MovieCardContent(
    private val movie: Movie
) {
    @Composable
    operator fun invoke(scope: ColumnScope) = with(scope) {
        // Filling the whole card gives the align calls below the full card bounds, so the badge
        // and chip land in its corners.
        Box(modifier = Modifier.fillMaxSize()) {
            // Crop scales the image to cover the box and trims the overflow, so images of any
            // aspect ratio fill the card.
            AsyncImage(
                model = movie.imgUrl,
                contentDescription = movie.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            // Top 10 badge in the top-right corner
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .background(
                        brush = androidx.compose.ui.graphics.Brush.verticalGradient(
                            colors = listOf(
                                Color(0xFFE50914),
                                Color(0xFFB81D24)
                            )
                        ),
                        shape = RoundedCornerShape(bottomStart = 6.dp)
                    )
                    .padding(horizontal = 5.dp, vertical = 2.dp)
            ) {
                // The badge's padding sets its size around this 8 sp label.
                Text(
                    text = "TOP 10",
                    fontSize = 8.sp,
                    fontWeight = FontWeight.Black,
                    color = Color.White
                )
            }
            // Bottom Left Rating overlay
            Row(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(6.dp)
                    .background(
                        Color.Black.copy(alpha = 0.75f),
                        RoundedCornerShape(4.dp)
                    )
                    .padding(horizontal = 5.dp, vertical = 2.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Of the chip's two paddings, the outer 6 dp sits outside the dark background and
                // insets the chip from the corner, while the inner one gives the star and text
                // room. The icon has no description because the text beside it carries the value.
                Icon(
                    imageVector = Icons.Filled.Star,
                    contentDescription = null,
                    tint = Color(0xFFFFD700),
                    modifier = Modifier.size(10.dp)
                )
                // Keeps the star from touching the number.
                Spacer(modifier = Modifier.width(3.dp))
                // Listed ids show their fixed value whatever movie.rating holds. For others, 85
                // becomes 8.5, 4.2 becomes 8.4, 7.5 stays 7.5, 5.0 becomes 10.0, and zero or below
                // is clamped to 0.0. Locale.US keeps a dot as the separator on every device.
                Text(
                    text = when (movie.id) {
                    "mov_shawshank" -> "9.3"
                    "mov_interstellar" -> "8.7"
                    "mov_inception" -> "8.8"
                    "mov_pulp_fiction" -> "8.9"
                    "mov_the_batman" -> "8.2"
                    "mov_oppenheimer" -> "8.9"
                    "mov_avatar_2" -> "7.9"
                    "mov_john_wick_4" -> "8.4"
                    "mov_top_gun_maverick" -> "8.6"
                    else -> {
                        // Bring 100-point and 5-point ratings onto a 10-point scale
                        val valT = if (movie.rating > 10f) movie.rating / 10f else if (movie.rating > 5f || movie.rating <= 0f) movie.rating else movie.rating * 2f
                        "%.1f".format(Locale.US, valT.coerceIn(0f, 10f))
                    }
                },
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color.White
                )
            }
        }
    }
}
