/*
 * Shows a channel's programmes that have already ended, offers a retry when there are none, and
 * returns to the channel live. The screen asks the view model to load the channel's programmes,
 * reads them back from its shared programme flow, and keeps only those whose end time has passed.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.data.LiveChannel
import com.example.data.StreamingViewModel
import com.example.ui.theme.LocalAppColors

/** A channel's finished programmes (catch-up), newest first, and the way back to the channel live. */
@Composable
fun EPGCatchUpScreen(viewModel: StreamingViewModel, channel: LiveChannel, onWatchLive: () -> Unit) {
    val colors = LocalAppColors.current
    val programs by viewModel.epgPrograms.collectAsState()
    // Keyed on the channel id, so the load runs once per channel and runs again when another
    // channel is shown.
    LaunchedEffect(channel.id) { viewModel.loadEpgPrograms(channel.id) }
    val now = System.currentTimeMillis()
    // An end time that cannot be parsed becomes Long.MAX_VALUE, which is never below now, so that
    // programme is left out. The kept programmes are sorted with ProgramStartTimeComparator and
    // then reversed. `now` is read on each recomposition.
    val past = programs.filter { (parseEpgTimestamp(it.end_time)?.time ?: Long.MAX_VALUE) < now }
        .sortedWith(ProgramStartTimeComparator<Unit>()).reversed()
    Column(Modifier.testTag("livetv_catchup"), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        past.forEach { Text("${formatEpgTimeRange(it.start_time, it.end_time)}  ${it.title}", color = colors.textPrimary) }
        if (past.isEmpty()) Button({ viewModel.loadEpgPrograms(channel.id) }, content = `ComposableSingletons$EPGCatchUpScreensKt`.retryLabel)
        // The channel is selected in the view model before onWatchLive runs, so the next screen
        // already sees it as the live channel.
        Button({ viewModel.selectLiveChannel(channel); onWatchLive() }, content = `ComposableSingletons$EPGCatchUpScreensKt`.watchChannelLiveLabel)
    }
}
