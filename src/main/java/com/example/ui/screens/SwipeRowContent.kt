/*
 * Draws one continue-watching history entry as a tappable card. The card holds a thumbnail, the
 * title and subtitle, a thin progress bar and a trailing play icon. Tapping anywhere on the card
 * passes the item, the view model, the back callback, the context and the channel list to
 * openHistoryItem. All colours come from the supplied AppColors, so the row follows whatever theme
 * object the caller passes in.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.data.ContinueWatchingItem
import com.example.data.LiveChannel
import com.example.data.StreamingViewModel
import com.example.ui.theme.AppColors

@Composable
internal fun RowScope.SwipeRowContent(viewModel: StreamingViewModel, onBack: () -> Unit, allChannels: State<List<LiveChannel>>, context: Context, item: ContinueWatchingItem, appColors: AppColors) {
    // The clickable sits on the card's own modifier, so the whole card is the touch target.
    // allChannels is handed over as the State object itself, not as an unwrapped list.
    val rowMod = Modifier
        .fillMaxWidth()
        .clickable(onClick = { openHistoryItem(viewModel, onBack, context, allChannels, item) })
    Card(
        modifier = rowMod,
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = appColors.cardBg),
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Thumbnail
            Box(
                modifier = Modifier
                    .size(52.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(appColors.cardBgSecondary),
                contentAlignment = Alignment.Center,
            ) {
                // A blank or whitespace-only URL skips the image load and shows the type-based
                // fallback icon instead.
                if (item.imageUrl.isNotBlank()) {
                    AsyncImage(
                        model = item.imageUrl,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    // Upper-casing the type makes matching case-insensitive, so "series" and
                    // "Series" both get the Tv icon. LEARN and COURSE share School, and SERIES and
                    // EPISODE share Tv. Any type not listed here falls through to Movie.
                    val icon = when (item.type.uppercase()) {
                        "SERIES" -> Icons.Filled.Tv
                        "LEARN" -> Icons.Filled.School
                        "COURSE" -> Icons.Filled.School
                        "PLAYTUBE" -> Icons.Filled.PlayCircle
                        "LIVE" -> Icons.Filled.LiveTv
                        "EPISODE" -> Icons.Filled.Tv
                        else -> Icons.Filled.Movie
                    }
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        modifier = Modifier.size(26.dp),
                        tint = appColors.accent,
                    )
                }
            }

            Spacer(Modifier.width(12.dp))

            // Weight 1f gives this column all the width left after the 52dp thumbnail, the 12dp
            // and 8dp spacers and the 28dp play icon. Long titles and subtitles then ellipsize on
            // one line rather than pushing the play icon off the card.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                Text(
                    text = item.title,
                    color = appColors.textPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = item.subtitle,
                    color = appColors.textMuted,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The lambda form reads item.progress when the bar is drawn, where 0.0 is an empty
                // bar and 1.0 a full one. For example, 0.4 fills 40% of the width, and Material3
                // coerces values outside 0..1 into that range. Clipping with a 2dp corner on a
                // 3dp-high bar rounds its ends almost fully.
                LinearProgressIndicator(
                    progress = { item.progress },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 6.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .height(3.dp),
                    color = appColors.primary,
                    trackColor = appColors.border,
                )
            }

            Spacer(Modifier.width(8.dp))
            // This icon has no click handler of its own, so a tap on it is handled by the card's
            // clickable like any other tap on the row.
            Icon(
                imageVector = Icons.Filled.PlayCircle,
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = appColors.primary,
            )
        }
    }
}
