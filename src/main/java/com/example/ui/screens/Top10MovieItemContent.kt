/*
 * Renders one entry of a top-ten movie row for a given list position. It looks up the movie, draws
 * its rank as two overlapping large numbers at the bottom-left, and lays a bordered cover card at
 * the top-right. Tapping anywhere in the box passes that movie to the click callback.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.AppColors

class Top10MovieItemContent(
    private val items: List<com.example.data.Movie>,
    private val onMovieClick: (com.example.data.Movie) -> Unit,
    private val appColors: AppColors
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The rank shown is index + 1, so position 0 shows 1; index must be within items or the
        // lookup throws.
        val movie = items[index]
        // The box is 155dp wide and the card 115dp, aligned to the top end, leaving a 40dp strip
        // on the left where the rank number shows beside the cover.
        Box(
            modifier = Modifier
                .width(155.dp)
                .height(190.dp)
                .bounceClick { onMovieClick(movie) },
            contentAlignment = Alignment.TopStart
        ) {
            // Huge number ranking glowing on bottom-left!
            val numberGlowColor = if (appColors.isDark) Color(0xFF222736) else Color(0xFFD1D5DB)
            // Both number colors switch on appColors.isDark; the second uses low-alpha white or
            // black so it stays faint on either theme.
            val numberStrokeColor = if (appColors.isDark) Color.White.copy(alpha = 0.18f) else Color.Black.copy(alpha = 0.08f)
            
            // Glow or shadow indent for number
            androidx.compose.material3.Text(
                text = (index + 1).toString(),
                color = numberGlowColor,
                fontSize = 96.sp,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Black,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .offset(x = -4.dp, y = 12.dp)
            )
            
            // Actual top text
            androidx.compose.material3.Text(
                text = (index + 1).toString(),
                color = numberStrokeColor,
                fontSize = 96.sp,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Black,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .offset(x = -2.dp, y = 12.dp)
            )

            // Elegant card cover
            Card(
                modifier = Modifier
                    .width(115.dp)
                    .height(172.dp)
                    .align(Alignment.TopEnd),
                shape = RoundedCornerShape(8.dp),
                colors = CardDefaults.cardColors(
                    containerColor = appColors.cardBgSecondary
                ),
                border = BorderStroke(1.dp, appColors.border)
            ) {
                // The card comes after both number texts in the Box, so the cover draws over any
                // part of the digits that reaches under it.
                Top10MovieCover(movie = movie)
            }
        }
    }
}
