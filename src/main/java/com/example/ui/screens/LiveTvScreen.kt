/*
 * Shows live TV from StreamingViewModel state. The active channel plays in one player that is
 * created once and released when the screen leaves composition, and a LaunchedEffect reloads that
 * player whenever the channel, the chosen server or the VIP lock changes. Previous and next wrap
 * around the channel list, the server button cycles through the primary and fallback URLs, and
 * multi-screen mode adds a second player. Below the player, catch-up takes the place of the
 * schedule, and the schedule takes the place of the search, category, M3U and channel list. Sleep
 * and fullscreen return early from the column, hiding everything after them.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.example.data.IptvManager
import com.example.data.LiveChannel
import com.example.data.LiveTvPreloadManager
import com.example.data.StreamingViewModel
import com.example.data.SupabaseEpgProgram
import com.example.ui.theme.LocalAppColors

/** The Live TV tab: the playing channel with previous / next and its servers, its schedule, then the filtered channel list. */
@Composable
fun LiveTvScreen(viewModel: StreamingViewModel) {
    val colors = LocalAppColors.current
    val context = LocalContext.current
    val channels by viewModel.channelsList.collectAsState()
    val active by viewModel.activeLiveChannel.collectAsState()
    val error by viewModel.liveChannelsError.collectAsState()
    val isVip by viewModel.isVipUser.collectAsState()
    // These flags survive configuration changes through rememberSaveable; the secondary channel
    // below uses plain remember and is back to null after recreation.
    var query by rememberSaveable { mutableStateOf("") }
    var category by rememberSaveable { mutableStateOf("All") }
    var m3uUrl by rememberSaveable { mutableStateOf("") }
    var showSchedule by rememberSaveable { mutableStateOf(false) }
    var showCatchUp by rememberSaveable { mutableStateOf(false) }
    var isMultiScreen by rememberSaveable { mutableStateOf(false) }
    var secondary by remember { mutableStateOf<LiveChannel?>(null) }
    var isFullscreen by rememberSaveable { mutableStateOf(false) }
    var isSleeping by rememberSaveable { mutableStateOf(false) }
    val recordingId by viewModel.recordingChannelId.collectAsState()
    // Keyed on the active channel, so switching channels starts again at the first server.
    var serverIndex by remember(active) { mutableIntStateOf(0) }
    // Runs once on first composition and loads only when no channels are held yet.
    LaunchedEffect(Unit) { if (channels.isEmpty()) viewModel.loadLiveChannels() }

    // One player for the screen's lifetime; the effect below swaps its media instead of creating a
    // player per channel.
    val player = remember { LiveTvPreloadManager.createLivePlayer(context) }
    DisposableEffect(player) { onDispose { player.release() } }
    val current = active
    // Primary URL first, then fallbacks: a channel with stream A and fallbacks B and C gives [A,
    // B, C].
    val servers = current?.let { listOf(it.streamUrl) + it.fallbackStreamUrls }.orEmpty()
    // The lock applies only to non-VIP users; VIP users play locked channels normally.
    val locked = current != null && current.isLocked && !isVip
    // Restarts when the channel id, server index or lock changes; an absent or locked channel
    // stops and empties the player, so nothing keeps playing behind the unlock button.
    LaunchedEffect(current?.id, serverIndex, locked) {
        if (current == null || locked) {
            player.stop(); player.clearMediaItems()
        } else {
            // The list holds at least the primary URL here, and the modulo keeps the index inside
            // it: with 3 servers an index of 4 picks server 1. Neighbours are preloaded only after
            // the current item is started.
            player.setMediaItem(LiveTvPreloadManager.buildLiveMediaItem(servers[serverIndex % servers.size], current.id))
            player.prepare()
            player.playWhenReady = true
            LiveTvPreloadManager.preloadAdjacentChannels(context, current, channels)
        }
    }
    val categories = listOf("All") + channels.map { it.category }.distinct()
    // Category and name filters combine; the trimmed query matches case-insensitively anywhere in
    // the name, and an empty query matches every name.
    val shown = channels.filter { (category == "All" || it.category == category) && it.name.contains(query.trim(), ignoreCase = true) }

    Column(Modifier.fillMaxSize().background(colors.background).padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (current != null && isSleeping) {
            // Sleep blanks the screen; the channel keeps playing until the screen is woken.
            Box(Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
                Button(onClick = { isSleeping = false }, modifier = Modifier.testTag("livetv_wake"), content = wakeScreenButton)
            }
            // Leaving the column here skips the player box, controls and lists while the black
            // sleep screen is up.
            return@Column
        }
        if (current != null) {
            Box((if (isFullscreen) Modifier.fillMaxSize() else Modifier.fillMaxWidth().aspectRatio(16f / 9f)).background(Color.Black)) {
                // A locked channel gets the premium prompt instead of a video view; the effect
                // above has already cleared the player.
                if (locked) {
                    Button(onClick = { viewModel.showPremiumPopup() }, modifier = Modifier.padding(16.dp), content = unlockVipButton)
                } else {
                    // The view is built once; update runs after creation and on recomposition,
                    // attaching the shared player.
                    AndroidView({ CustomVideoPlayerView(it) }, Modifier.fillMaxSize(), update = { it.player = player })
                }
                IconButton({ isFullscreen = !isFullscreen }, Modifier.align(Alignment.TopEnd), content = if (isFullscreen) exitFullscreenIcon else fullscreenIcon)
                Box(Modifier.align(Alignment.TopStart).clickable { isSleeping = true }) { sleepRow() }
            }
            // Fullscreen keeps only the player box, dropping the controls, schedule and lists.
            if (isFullscreen) return@Column
            Row {
                // -1 when the active channel is not in the current list.
                val index = channels.indexOfFirst { it.id == current.id }
                Text(current.name, color = colors.textPrimary, modifier = Modifier.weight(1f).padding(top = 12.dp))
                // Wraps backwards: at index 0 of 5 channels, (0 - 1 + 5) % 5 = 4 selects the last
                // one.
                IconButton(onClick = { channels.getOrNull((index - 1 + channels.size) % channels.size)?.let(viewModel::selectLiveChannel) }, content = previousChannelIcon)
                // Wraps forwards: index 4 of 5 goes to 0, and an index of -1 also lands on 0, the
                // first channel.
                IconButton(onClick = { channels.getOrNull((index + 1) % channels.size)?.let(viewModel::selectLiveChannel) }, content = nextChannelIcon)
                // Shown only when fallbacks exist; with 3 servers, taps go 0, 1, 2, 0, and each
                // change restarts the playback effect.
                if (servers.size > 1) Button(onClick = { serverIndex = (serverIndex + 1) % servers.size }, content = switchServerButton)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Schedule and catch-up exclude each other: opening one closes the other.
                FilterChip(showSchedule, { showSchedule = !showSchedule; showCatchUp = false }, { Text("Schedule") }, Modifier.testTag("livetv_schedule"))
                FilterChip(showCatchUp, { showCatchUp = !showCatchUp; showSchedule = false }, { Text("Catch-up") }, Modifier.testTag("livetv_catchup_open"))
                // Toggling multi-screen either way drops any chosen second channel.
                FilterChip(isMultiScreen, { isMultiScreen = !isMultiScreen; secondary = null }, secondScreenText, Modifier.testTag("livetv_multiscreen"))
                val isRecording = recordingId == current.id
                // A tap stops the recording when the recording id matches this channel and
                // otherwise starts one; the chip is disabled while the channel is locked.
                FilterChip(isRecording, { if (isRecording) viewModel.stopTvRecording() else viewModel.startTvRecording(current) },
                    { Text(if (isRecording) "Stop Recording" else "Record") }, Modifier.testTag("livetv_record"), enabled = !locked)
            }
            val second = secondary
            // The second player exists only when a second channel is chosen and that channel is
            // not locked for this user.
            if (isMultiScreen && second != null && !(second.isLocked && !isVip)) {
                // Remembered inside the condition, so it is forgotten and its DisposableEffect
                // disposed once the condition turns false; a later second screen creates a new
                // player.
                val secondPlayer = remember { LiveTvPreloadManager.createLivePlayer(context) }
                DisposableEffect(secondPlayer) { SecondaryPlayerDisposable(secondPlayer) }
                // Reloads the second player only when the second channel's id changes.
                LaunchedEffect(second.id) {
                    secondPlayer.setMediaItem(LiveTvPreloadManager.buildLiveMediaItem(second))
                    secondPlayer.prepare()
                    secondPlayer.playWhenReady = true
                }
                Box(Modifier.fillMaxWidth().aspectRatio(16f / 9f).background(Color.Black)) {
                    AndroidView({ CustomVideoPlayerView(it) }, Modifier.fillMaxSize(), update = { it.player = secondPlayer })
                }
            }
        }
        // Catch-up wins over the schedule; with no active channel, the list view below is always
        // shown.
        if (current != null && showCatchUp) {
            EPGCatchUpScreen(viewModel, current, onWatchLive = { showCatchUp = false })
        } else if (current != null && showSchedule) {
            val programs by viewModel.epgPrograms.collectAsState()
            // Fetches the schedule again whenever the active channel changes.
            LaunchedEffect(current.id) { viewModel.loadEpgPrograms(current.id) }
            // Sorted with ProgramStartTimeComparator before the items and their keys are built, so
            // the keys follow the displayed order.
            val sorted = programs.sortedWith(ProgramStartTimeComparator<Unit>())
            val content = ScheduleTabContentItemsContent(sorted, epgReminders, colors, current, context, viewModel)
            val keyOf = ScheduleTabContentItemsKey({ (it as SupabaseEpgProgram).id }, sorted)
            LazyColumn(Modifier.testTag("livetv_programs"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                items(sorted.size, key = { keyOf.invoke(it)!! }) { content(this, it) }
            }
        } else {
            Row {
                OutlinedTextField(query, { query = it }, Modifier.weight(1f).testTag("livetv_filter"), placeholder = filterPlaceholder, leadingIcon = searchIcon, singleLine = true)
                IconButton({ viewModel.syncLiveChannelsToFirestore() }, Modifier.testTag("livetv_sync")) { Icon(Icons.Default.Sync, contentDescription = null) }
            }
            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                items(categories) { c -> FilterChip(c == category, { category = c }, { Text(c) }) }
            }
            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Each preset adds its playlist under the preset's own category.
                items(IptvManager.PRESETS) { p -> OutlinedButton({ viewModel.addM3uChannels(p.url, p.category) }) { Text(p.name) } }
            }
            Row {
                OutlinedTextField(m3uUrl, { m3uUrl = it }, Modifier.weight(1f).testTag("livetv_m3u_url"), singleLine = true)
                // Disabled for a blank field; the URL is trimmed before it is added.
                Button({ viewModel.addM3uChannels(m3uUrl.trim()) }, Modifier.testTag("livetv_m3u_add"), enabled = m3uUrl.isNotBlank()) { Text("M3U") }
            }
            error?.let { Text(it, color = colors.textMuted) }
            // The highlighted channel is the active one, else the first filtered one; with
            // neither, the channel list is not drawn at all.
            val marked = current ?: shown.firstOrNull()
            if (marked != null) {
                val content = ChannelItemContent(shown, marked, secondary, viewModel::selectLiveChannel, colors, isMultiScreen, { secondary = it })
                val keyOf = ChannelItemsKey({ it.id }, shown)
                val typeOf = ChannelItemsContentType({ null }, shown)
                LazyColumn(Modifier.testTag("livetv_channels"), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    items(shown.size, key = { keyOf(it) }, contentType = { typeOf(it) }) { content(this, it) }
                }
            }
        }
    }
}
