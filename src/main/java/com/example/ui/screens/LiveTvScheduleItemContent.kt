/*
 * Renders one EPG program as card content inside the caller's Column. It shows a header row with
 * an optional LIVE NOW badge, an optional time label and a reminder button, then the title, an
 * optional two-line description and, for the airing slot, a progress bar. All state arrives as
 * parameters and is only read here; the button passes the reminder inputs unchanged to
 * reminderClickAction. isCurrentSlot decides three things at once: whether the badge shows, the
 * time label's color and whether the progress bar may appear.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.LiveChannel
import com.example.data.StreamingViewModel
import com.example.data.SupabaseEpgProgram
import com.example.ui.theme.AppColors

/** Card content for a single EPG program in the schedule tab. */
@Composable
internal fun ColumnScope.LiveTvScheduleItemContent(
    appColors: AppColors,
    displayTitle: String,
    prog: SupabaseEpgProgram,
    isCurrentSlot: Boolean,
    progressFraction: Float,
    isReminded: Boolean,
    epgReminders: Map<String, Boolean>,
    context: Context,
    viewModel: StreamingViewModel,
    channel: LiveChannel,
    timeStr: String?,
) {
    // Everything below is inset 12dp on every side from the caller's card.
    val modifier = Modifier.padding(12.dp)
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = {
            val modifier2 = Modifier.fillMaxWidth()
            Row(
                modifier = modifier2,
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
                content = {
                    val modifier3 = Modifier
                    val arrangement = Arrangement.spacedBy(6.dp)
                    Row(
                        modifier = modifier3,
                        horizontalArrangement = arrangement,
                        verticalAlignment = Alignment.CenterVertically,
                        content = {
                            if (isCurrentSlot) {
                                // The badge color is fixed rather than taken from appColors, so it
                                // looks the same in every theme. Because padding comes after
                                // background, the color fills the padded area around the text.
                                val modifier4 = Modifier
                                    .background(Color(0xFFE50914), RoundedCornerShape(4.dp))
                                    .padding(horizontal = 6.dp, vertical = 2.dp)
                                // The Box only carries the rounded background and wraps its single
                                // Text, so this alignment has no visible effect.
                                val alignment = Alignment.TopStart
                                Box(
                                    modifier = modifier4,
                                    contentAlignment = alignment,
                                    content = {
                                        val text = "LIVE NOW"
                                        val color = Color.White
                                        val fontSize = 9.sp
                                        val fontWeight = FontWeight.Bold
                                        Text(
                                            text = text,
                                            color = color,
                                            fontSize = fontSize,
                                            fontWeight = fontWeight
                                        )
                                    }
                                )
                            }
                            if (timeStr != null) {
                                // A null timeStr drops the label entirely, leaving the badge, if
                                // any, alone in this group. The airing slot's time is tinted with
                                // the primary color; every other slot's time is muted.
                                val text2 = timeStr
                                val color2 = if (isCurrentSlot) appColors.primary else appColors.textMuted
                                val fontSize2 = 11.5.sp
                                val fontWeight2 = FontWeight.SemiBold
                                Text(
                                    text = text2,
                                    color = color2,
                                    fontSize = fontSize2,
                                    fontWeight = fontWeight2
                                )
                            }
                        }
                    )
                    val onClick = remember(isReminded, epgReminders, prog, context, viewModel, displayTitle, channel) {
                        {
                            // The outer SpaceBetween Row pushes this button to the end edge,
                            // opposite the badge and time group. Every value the handler reads is
                            // also a remember key, so the cached lambda is rebuilt whenever any of
                            // them changes. Dropping a key would let a click act on stale reminder
                            // state or on a previous program.
                            reminderClickAction(isReminded, epgReminders, prog, context, viewModel, displayTitle, channel)
                        }
                    }
                    val modifier5 = Modifier.size(32.dp)
                    IconButton(
                        onClick = onClick,
                        modifier = modifier5,
                        content = {
                            reminderIcon(isReminded, appColors)
                        }
                    )
                }
            )
            val modifier6 = Modifier
                .height(4.dp)
            Spacer(modifier = modifier6)
            val text3 = displayTitle
            val color3 = appColors.textPrimary
            val fontSize3 = 14.sp
            val fontWeight3 = FontWeight.Bold
            Text(
                text = text3,
                color = color3,
                fontSize = fontSize3,
                fontWeight = fontWeight3
            )
            val description = prog.description
            if (description != null) {
                // A description that is null, empty or whitespace-only is skipped together with
                // its 2dp spacer. The title is then followed directly by the next section.
                if (description.isNotBlank()) {
                    val modifier7 = Modifier.height(2.dp)
                    Spacer(modifier = modifier7)
                    // Long descriptions are capped at two lines and end in an ellipsis, which
                    // keeps card heights bounded.
                    Text(
                        text = description,
                        color = appColors.textSecondary,
                        fontSize = 11.5.sp,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            if (isCurrentSlot && progressFraction > 0f) {
                // The bar appears only for the airing slot with a positive fraction. For example,
                // isCurrentSlot true with progressFraction 0f shows neither this 8dp spacer nor
                // the bar, while 0.25f draws a bar a quarter filled.
                val modifier10 = Modifier.height(8.dp)
                Spacer(modifier = modifier10)
                val f = progressFraction
                // The indicator takes progress as a lambda that it reads when drawing. Keying the
                // remembered lambda on f yields a new lambda each time the fraction changes, while
                // an unchanged fraction reuses the same instance.
                val progressLambda = remember(f) { { f } }
                // Clipping after setting the height gives the 3dp bar rounded 2dp ends.
                val modifier11 = Modifier
                    .fillMaxWidth()
                    .height(3.dp)
                    .clip(RoundedCornerShape(2.dp))
                val color5 = appColors.primary
                // The track uses the same primary color at 20% alpha, so the unfilled part reads
                // as a faint version of the fill.
                val trackColor2 = appColors.primary.copy(alpha = 0.2f)
                LinearProgressIndicator(
                    progress = progressLambda,
                    modifier = modifier11,
                    color = color5,
                    trackColor = trackColor2
                )
            }
        }
    )
}
