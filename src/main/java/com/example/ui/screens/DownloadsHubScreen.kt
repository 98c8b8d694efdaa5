/*
 * Builds the Downloads & History hub as one lazy list over view-model flows: PlayTube downloads,
 * vault downloads keyed by id, and the full watch history. A search runs CloudDownloadSearch on
 * the IO dispatcher, a Download tap loads that title's quality options, and choosing a quality
 * starts the vault download and clears both the options and the results. Local state decides what
 * the screen returns: a movie being played (picked from a row, or the view model's offline
 * playback) replaces the hub with the player, and the offline-videos flag replaces it with the
 * PlayTube downloads screen. cloudDismissState deletes a vault row on an end-to-start swipe, and
 * cloudItemSwipeContent picks the finished or in-progress card for each row.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.CloudDownloadItem
import com.example.data.CloudDownloadSearch
import com.example.data.ContinueWatchingItem
import com.example.data.DownloadOptionsForSubjectLoader
import com.example.data.DownloadQualityDescendingComparator
import com.example.data.DownloadQualityOption
import com.example.data.Movie
import com.example.data.PlayTubeDownloadPoolManager
import com.example.data.StreamingViewModel
import com.example.ui.theme.AppColors
import com.example.ui.theme.LocalAppColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The Downloads & History hub (settings sub-section DOWNLOADS_HUB): storage use, the vault search of catalogue titles with their
 * qualities, the PlayTube downloads, the vault downloads and the watch history, each row swiped away to delete it.
 */
@Composable
fun DownloadsHubScreen(viewModel: StreamingViewModel) {
    val colors = LocalAppColors.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val playTube by viewModel.playTubeDownloads.collectAsState()
    val cloud by viewModel.cloudDownloads.collectAsState()
    val history by viewModel.fullWatchHistoryList.collectAsState()
    val offlineMovie by viewModel.offlinePlayback.collectAsState()
    val allChannels = viewModel.channelsList.collectAsState()
    val activeDownloadedMoviePlayer = remember { mutableStateOf<Movie?>(null) }
    val showDownloadsDialog = remember { mutableStateOf(false) }
    var query by remember { mutableStateOf("") }
    var results by remember { mutableStateOf<List<CloudDownloadItem>?>(null) }
    var options by remember { mutableStateOf<Pair<CloudDownloadItem, List<DownloadQualityOption>>?>(null) }
    // Storage figures are read again only when the PlayTube download list changes; changes to
    // vault downloads do not refresh them.
    val storage = remember(playTube) { PlayTubeDownloadPoolManager.getDeviceStorageInfo() }
    // Vault downloads arrive as a map; this list copy gives the lazy items fixed indices for one
    // composition.
    val cloudItems = cloud.values.toList()

    // A movie chosen from a row takes precedence over offline playback. Closing the player clears
    // both, so the hub shows again.
    val playing = activeDownloadedMoviePlayer.value ?: offlineMovie
    if (playing != null) {
        return NetflixCustomPlayerScreen(playing, isLandscapeMode = true, viewModel = viewModel, onNavigateBack = {
            activeDownloadedMoviePlayer.value = null
            viewModel.closeOfflinePlayback()
        })
    }
    // The offline-videos screen receives its own visibility flag and the player holder, so it can
    // close itself or set a movie to play.
    if (showDownloadsDialog.value) return PlayTubeDownloadsScreen(viewModel, showDownloadsDialog, activeDownloadedMoviePlayer)

    LazyColumn(Modifier.fillMaxSize().background(colors.background).padding(16.dp).testTag("downloads_hub"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { viewModel.navigateToSettingsSubSection(null) }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = colors.textPrimary) }
                Text("Downloads & History", color = colors.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            }
            // Download use is shown in KB (bytes / 1024) and free space in whole MB (bytes /
            // 1048576), both rounded down: 3,000,000 free bytes shows as 2 MB.
            Text("Downloads use ${storage.downloadsBytes / 1024} KB • ${storage.availableBytes / (1024 * 1024)} MB free", color = colors.textMuted, fontSize = 12.sp,
                modifier = Modifier.testTag("hub_storage"))
            TextButton(onClick = { showDownloadsDialog.value = true }, modifier = Modifier.testTag("hub_open_offline")) { Text("Offline videos") }
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(query, { query = it }, Modifier.weight(1f).testTag("hub_search_field"), label = { Text("Search titles to download") }, singleLine = true)
                // Runs the search with the trimmed query on the IO dispatcher, in a scope tied to
                // this screen's composition. A null results value means no search has run yet, and
                // an empty list shows "No titles found."
                Button(onClick = {
                    scope.launch { results = withContext(Dispatchers.IO) { CloudDownloadSearch(viewModel, query.trim()).run() } }
                }, modifier = Modifier.padding(start = 8.dp).testTag("hub_search_go")) { Text("Search") }
            }
        }
        results?.let { found ->
            if (found.isEmpty()) item { Text("No titles found.", color = colors.textMuted) }
            found.forEach { title ->
                item {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("${title.title} ${title.year}", color = colors.textPrimary, modifier = Modifier.weight(1f))
                        // Loads the quality options on the IO dispatcher and pairs them with the
                        // title. A later tap on another title replaces the pair.
                        TextButton(onClick = {
                            scope.launch { options = title to withContext(Dispatchers.IO) { DownloadOptionsForSubjectLoader(title.id, viewModel)() } }
                        }, modifier = Modifier.testTag("hub_result_${title.id}")) { Text("Download") }
                    }
                }
            }
        }
        options?.let { (title, qualities) ->
            item {
                Column(Modifier.fillMaxWidth().background(colors.cardBg, RoundedCornerShape(12.dp)).padding(12.dp)) {
                    Text("Quality for ${title.title}", color = colors.textPrimary, fontWeight = FontWeight.Bold)
                    // Options are listed in the order of the descending quality comparator.
                    // Picking one starts the download and clears both the options and the results,
                    // which closes both panels.
                    qualities.sortedWith(DownloadQualityDescendingComparator()).forEach { option ->
                        TextButton(onClick = { viewModel.startCloudDownload(title, option); options = null; results = null },
                            modifier = Modifier.testTag("hub_quality_${option.resolution}")) {
                            Text("${option.resolution} ${option.sizeFormatted}${if (option.isVip) " • VIP" else ""}")
                        }
                    }
                }
            }
        }
        item { Text("PlayTube downloads", color = colors.textPrimary, fontWeight = FontWeight.Bold) }
        // PlayTube rows are keyed by video id.
        items(playTube.size, key = ItemKeyLookupB({ (it as com.example.data.PlayTubeDownload).videoId }, playTube),
            contentType = HubSectionContentTypeAdapter(HubPlayTubeItemDefaultContentType, playTube), itemContent = HubPlayTubeItemContent(playTube, viewModel, colors))
        item { Text("Vault downloads", color = colors.textPrimary, fontWeight = FontWeight.Bold) }
        // Vault rows are keyed by download id and history rows by item id. Each key lookup returns
        // a nullable value, which the wrapping lambda unwraps with !!.
        items(cloudItems.size, key = HubCloudItemKeyAdapter<CloudDownloadItem>({ it.id }, cloudItems).let { k -> { i: Int -> k(i)!! } },
            contentType = HubCloudItemContentTypeAdapter(HubCloudItemDefaultKey, cloudItems), itemContent = HubCloudItemContent(cloudItems, viewModel, colors, activeDownloadedMoviePlayer))
        item { Text("Watch history", color = colors.textPrimary, fontWeight = FontWeight.Bold) }
        items(history.size, key = HubSectionKeyAdapter<ContinueWatchingItem>({ it.id }, history).let { k -> { i: Int -> k(i)!! } },
            contentType = HubSectionContentTypeAdapter(HubSectionDefaultKey, history)) { index ->
            DownloadsHistoryHubItem(history, viewModel, { viewModel.navigateToSettingsSubSection(null) }, allChannels, context, colors).invoke(this, index)
        }
    }
}

/** The confirm callback of a vault row: an end-to-start swipe deletes the download. */
internal fun cloudDismissState(viewModel: StreamingViewModel, item: CloudDownloadItem, dismissed: MutableState<Boolean>): (SwipeToDismissBoxValue) -> Boolean = { value ->
    if (value == SwipeToDismissBoxValue.EndToStart) {
        // Only an end-to-start swipe deletes the download. Returning true lets the swipe box
        // settle as dismissed, while false makes it return to its resting position.
        viewModel.removeCloudDownloadItem(item)
        // Marks the row as dismissed in the holder the caller passed in.
        dismissed.value = true
        true
    } else false
}

/** A vault row: a finished download (play, delete) or one in progress (status, cancel, refresh, delete). */
internal fun cloudItemSwipeContent(viewModel: StreamingViewModel, item: CloudDownloadItem, appColors: AppColors, activeDownloadedMoviePlayer: MutableState<Movie?>): @Composable RowScope.() -> Unit = {
    Card(Modifier.fillMaxWidth().testTag("hub_cloud_${item.id}"), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = appColors.cardBg)) {
        // Only the exact status "DOWNLOADED" counts as finished; every other status gets the
        // in-progress card.
        if (item.downloadStatus == "DOWNLOADED") CloudItemCardContent(appColors, viewModel, item, activeDownloadedMoviePlayer)
        else DownloadsHistoryHubCardContent(item, appColors, viewModel, activeDownloadedMoviePlayer)
    }
}
