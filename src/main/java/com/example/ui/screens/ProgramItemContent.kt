/*
 * Renders one programme-guide entry as a card whose colours show whether it is airing now or has a
 * reminder set. Start and end strings are parsed to epoch millis and compared with the current
 * clock to decide live status. That status drives the title fallback, the background and the
 * border. The reminder map is read here and passed down, so a change in it recomposes the card.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.data.LiveChannel
import com.example.data.StreamingViewModel
import com.example.data.SupabaseEpgProgram
import com.example.ui.theme.AppColors

class ProgramItemContent(
    private val items: List<SupabaseEpgProgram>,
    private val epgReminders: SnapshotStateMap<String, Boolean>,
    private val appColors: AppColors,
    private val channel: LiveChannel,
    private val context: Context,
    private val viewModel: StreamingViewModel
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val epg = items[index]
        // A missing key counts as no reminder, because null is not equal to true.
        val reminderActive = epgReminders[epg.id] == true
        val parsedTimeRange = formatEpgTimeRange(epg.start_time, epg.end_time)

        // Start and end as epoch millis, remembered per timestamp string
        val startT = remember(epg.start_time) { parseEpgTimestamp(epg.start_time)?.time ?: 0L }
        // A timestamp that fails to parse becomes 0, so a bad end time means the entry is never
        // live, while with a bad start time only the end time decides.
        val endT = remember(epg.end_time) { parseEpgTimestamp(epg.end_time)?.time ?: 0L }
        // The clock is read on each recomposition and not remembered, so live status only changes
        // when the item recomposes.
        val nowT = System.currentTimeMillis()
        // Both bounds are inclusive: with start 1000, end 2000 and now 2000, the entry is live.
        val isLive = startT <= nowT && nowT <= endT

        // Title fallback if program title is blank
        val displayTitle = if (!epg.title.isNullOrBlank()) {
            epg.title
        } else {
            // The channel's current-programme text is used only for a live entry, since it
            // describes what is airing now.
            if (isLive && !channel.currentProgram.isNullOrBlank()) {
                channel.currentProgram
            } else {
                "${channel.name} Program"
            }
        }

        // A live entry is tinted with the primary colour at 12% alpha.
        val containerBrush = if (isLive) {
            appColors.primary.copy(alpha = 0.12f)
        } else {
            appColors.cardBgSecondary
        }

        // Live status takes precedence over a reminder when choosing the border.
        val activeCardBorder = if (isLive) {
            appColors.primary
        } else if (reminderActive) {
            // Highlight programs that already have a reminder set
            Color(0xFF00FFC4)
        } else {
            appColors.border
        }

        androidx.compose.material3.Card(
            modifier = Modifier.fillMaxWidth(),
            shape = androidx.compose.foundation.shape.RoundedCornerShape(12.dp),
            colors = androidx.compose.material3.CardDefaults.cardColors(
                containerColor = containerBrush
            ),
            border = androidx.compose.foundation.BorderStroke(1.dp, activeCardBorder)
        ) {
            ProgramCardContent(reminderActive, epg, context, viewModel, channel, appColors, displayTitle, isLive, parsedTimeRange, epgReminders)
        }
    }
}
