/*
 * Draws one lazy-list row for a watch-history entry: a play icon, a one-line title and a thin
 * progress bar. Each call looks up the item at the given index, expected to be a Pair of title and
 * progress fraction, and builds a clickable row from it. The click handler is a WatchHistoryPlayAction
 * built from the context, isBn flag, title, view model and dialog state. It is remembered so
 * recompositions reuse it. Background, text and track colours come from AppColors, while the red
 * accent is fixed.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.StreamingViewModel
import com.example.ui.theme.AppColors

/**
 * One instance serves every index of the list it was built with, so items must stay in step with
 * the indexes the list passes in.
 */
class ItemContentLambda(
    private val items: List<Any?>,
    private val appColors: AppColors,
    private val context: Context,
    private val isBn: Boolean,
    private val viewModel: StreamingViewModel,
    private val showWatchHistoryDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // A non-Pair item throws here. A Pair with other component types fails only later, when
        // title or progress is used as String or Float.
        val item = items[index] as Pair<String, Float>
        val (title, progress) = item

        // Padding comes after background and clickable, so the 10 dp inset lies inside the
        // coloured, tappable card.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(appColors.cardBgSecondary, RoundedCornerShape(8.dp))
                .clickable(
                    onClick = remember(context, isBn, title, viewModel) {
                        // The handler is rebuilt only when context, isBn, title or viewModel
                        // changes between recompositions.
                        WatchHistoryPlayAction(
                            context = context,
                            isBn = isBn,
                            title = title,
                            viewModel = viewModel,
                            showWatchHistoryDialogState = showWatchHistoryDialog
                        )
                    }
                )
                .padding(10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Media Icon
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .background(Color(0xFFFF3355).copy(alpha = 0.1f), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // The icon has a null description, so accessibility services treat it as
                // decorative. Its tint matches the progress bar.
                Icon(
                    imageVector = Icons.Default.PlayArrow,
                    contentDescription = null,
                    tint = Color(0xFFFF3355)
                )
            }

            // Text and Continuous Progress Linear bar
            Column(modifier = Modifier.weight(1f)) {
                // The title sits in a weighted column that takes the width left after the icon and
                // spacing. Long titles are cut to one line with an ellipsis.
                Text(
                    text = title,
                    color = appColors.textPrimary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // Progress is clamped to 0..1 below. For example, 1.3 draws a full bar and -0.2 an
                // empty one, so out-of-range values never overrun the track.
                Spacer(modifier = Modifier.height(4.dp))

                // Linear progress indicator
                LinearProgressIndicator(
                    progress = progress.coerceIn(0f, 1f),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(4.dp)
                        .clip(CircleShape),
                    color = Color(0xFFFF3355),
                    trackColor = appColors.border
                )
            }
        }
    }
}
