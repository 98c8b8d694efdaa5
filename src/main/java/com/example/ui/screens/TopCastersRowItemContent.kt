/*
 * Draws one entry of a horizontal caster row: invoke takes an index into the Movie list and builds
 * a clickable column of fixed width. The column holds a circular avatar, a one-line name and a
 * one-line role label. The avatar shows the image at imgUrl, or the uppercased first letter of the
 * title when there is no URL. Colors switch between fixed dark values and AppColors values
 * according to isDark. A tap anywhere in the column passes that item to onCasterClick.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.data.Movie
import com.example.ui.theme.AppColors

class TopCastersRowItemContent(
    private val items: List<Movie>,
    private val onCasterClick: (Movie) -> Unit,
    private val isDark: Boolean,
    private val appColors: AppColors
) {
    /**
     * The index must be within the list's bounds, otherwise items[i] throws
     * IndexOutOfBoundsException.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val caster = items[i]
        Column(
            modifier = Modifier
                .width(76.dp)
                .clickable { onCasterClick(caster) },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Clip comes before the background, so the background fill stays inside the circle.
            Box(
                modifier = Modifier
                    .size(68.dp)
                    .clip(CircleShape)
                    .border(
                        width = 2.dp,
                        brush = Brush.linearGradient(
                            colors = listOf(Color(0xFFE50914), Color(0xFFFF9800))
                        ),
                        shape = CircleShape
                    )
                    .background(if (isDark) Color(0xFF221A2E) else appColors.cardBgSecondary),
                contentAlignment = Alignment.Center
            ) {
                // A blank URL, empty or whitespace only, falls through to the letter placeholder.
                if (caster.imgUrl.isNotBlank()) {
                    AsyncImage(
                        model = caster.imgUrl,
                        contentDescription = caster.title,
                        modifier = Modifier.fillMaxSize().clip(CircleShape),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    // take(1) on an empty title gives an empty string, so the circle then shows
                    // only its background.
                    Text(
                        text = caster.title.take(1).uppercase(),
                        color = if (isDark) Color.White else appColors.textPrimary,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            Spacer(modifier = Modifier.height(6.dp))

            // One line with an ellipsis keeps long names from wrapping within the 76 dp width.
            Text(
                text = caster.title,
                color = if (isDark) Color.White else appColors.textPrimary,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.Center
            )

            // Short synopsis first, then a duration without hours, otherwise a generic label
            val roleText = if (caster.synopsis.isNotBlank() && caster.synopsis.length < 25) {
                caster.synopsis
            } else if (caster.duration.isNotBlank() && !caster.duration.contains("h")) {
                caster.duration
            } else {
                "Star"
            }

            // The role label always uses an orange tone, one shade for dark mode and another for
            // light mode.
            Text(
                text = roleText,
                color = if (isDark) Color(0xFFFF9800) else Color(0xFFD97706),
                fontSize = 10.sp,
                fontWeight = FontWeight.Normal,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.Center
            )
        }
    }
}
