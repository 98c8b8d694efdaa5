/*
 * Builds the offline-videos page and the row layouts it shares with the downloads hub cards.
 * PlayTubeDownloadsScreen collects several view-model state flows (downloads, cloud items,
 * bookmarks, saved playlist ids, playlists) and derives its sections on every recomposition. It
 * renders them as separate keyed groups in one LazyColumn. DownloadFileRow and BookmarkedRow are
 * the stateless row layouts: they take callbacks, and the caller decides what play, delete or
 * pause does. The private icon and swipe-background lambdas at the top are built once and passed
 * as slot content, so rows that use the same lambda look the same.
 */
package com.example.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import com.example.data.CloudDownloadItem
import com.example.data.Movie
import com.example.data.PlayTubeDownload
import com.example.data.PlayTubeDownloadPoolManager
import com.example.data.PlayTubePlaylist
import com.example.data.PlayTubeVideo
import com.example.data.StreamingViewModel
import com.example.ui.theme.AppColors
import com.example.ui.theme.LocalAppColors
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.PlayCircleOutline
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Background shown behind a list item while it is swiped to be deleted.
private val swipeDeleteBackgroundA: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxSize()
                .background(Color(0xFFFF3366).copy(alpha = 0.8f), RoundedCornerShape(12.dp)),
            contentAlignment = Alignment.CenterEnd) {
        // CenterEnd alignment plus the 20dp end padding keeps the icon just inside the trailing
        // edge of the red rounded background.
        Icon(imageVector = Icons.Filled.Delete, contentDescription = null, tint = Color.White, modifier = Modifier.padding(end = 20.dp))
    }
}
/**
 * Passed as the IconButton content of the delete button in both DownloadFileRow and BookmarkedRow,
 * so both rows show the same muted red 18dp icon.
 */
private val deleteIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Delete,
        contentDescription = "Delete",
        modifier = Modifier.size(18.dp),
        tint = Color.Red.copy(alpha = 0.6f)
    )
}
/**
 * Used for the play button of a completed download in DownloadFileRow and for every play button in
 * BookmarkedRow.
 */
private val playOfflineIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.PlayCircle,
        contentDescription = "Play offline",
        modifier = Modifier.size(32.dp),
        tint = Color(0xFF00E676)
    )
}
private val playWhileDownloadingOutlineIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.PlayCircleOutline,
        contentDescription = "Play while downloading",
        modifier = Modifier.size(28.dp),
        tint = Color(0xFF00E676)
    )
}
/**
 * DownloadFileRow shows this when a download is neither Completed nor Downloading nor Queued (for
 * example Failed or any other status), so the pause/resume button reads as resume.
 */
private val playWhileDownloadingIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.PlayArrow, contentDescription = "Play While Downloading", modifier = Modifier.size(18.dp), tint = Color(0xFF00E676))
}
private val swipeDeleteBackgroundB: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
    Box(
        modifier = Modifier.fillMaxSize()
            .background(Color(0xFFFF3366).copy(alpha = 0.8f), RoundedCornerShape(12.dp)),
        contentAlignment = Alignment.CenterEnd) { Icon(
        imageVector = Icons.Filled.Delete,
        contentDescription = null,
        tint = Color.White,
        modifier = Modifier.padding(end = 20.dp)
    ) }
}
/**
 * Same icon as playOfflineIcon with a darker green tint; only the vault movie rows in
 * CloudDownloadCardContent use it.
 */
private val playOfflineIconDark: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.PlayCircle,
        contentDescription = "Play offline",
        modifier = Modifier.size(32.dp),
        tint = Color(0xFF00C853)
    )
}
/**
 * RowScope content for the Clear All button, kept as a value so the Button gets a stable lambda
 * instead of a new one on each recomposition.
 */
private val clearAllDownloadsButtonContent: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = { Text("Clear All", color = Color.White) }
private val swipeDeleteBackgroundC: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
    Box(
        modifier = Modifier.fillMaxSize()
            .background(Color(0xFFFF3366).copy(alpha = 0.8f), RoundedCornerShape(12.dp)),
        contentAlignment = Alignment.CenterEnd) {
        Icon(imageVector = Icons.Filled.Delete, contentDescription = null, tint = Color.White, modifier = Modifier.padding(end = 20.dp))
    }
}
private val accentBar: @Composable AnimatedVisibilityScope.() -> Unit = {
    Box(modifier = Modifier.width(32.dp).height(2.dp).background(Color(0xFF00FFC4)))
}
private val offlineBanner: @Composable AnimatedVisibilityScope.() -> Unit = {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(0.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color(0xFFE50914)
        )
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Icon(
                imageVector = Icons.Filled.CloudOff,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = Color.White
            )
            Text(
                text = "Device is completely offline. Only downloaded files and saved playlists are accessible.",
                color = Color.White,
                fontSize = 10.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}

// The swipe backgrounds of the Downloads & History hub's rows.
internal val downloadDismissBackground = swipeDeleteBackgroundA
internal val cloudDismissBackground = swipeDeleteBackgroundB
internal val DownloadsHistoryDismissBackground = swipeDeleteBackgroundC

/**
 * The PlayTube downloads: the queue (progress, retry of a failed one, the "more" menu) above the files on the device (play,
 * pause/resume, delete), the vault movies, and Clear All. Leaving it (back, or playing a file) sets [showDownloadsDialog] false.
 */
@Composable
fun PlayTubeDownloadsScreen(viewModel: StreamingViewModel, showDownloadsDialog: MutableState<Boolean>, activeDownloadedMoviePlayer: MutableState<Movie?>) {
    val colors = LocalAppColors.current
    val context = LocalContext.current
    val downloads by viewModel.playTubeDownloads.collectAsState()
    val cloud by viewModel.cloudDownloads.collectAsState()
    // queue and files split downloads by status and together cover every download, so each one
    // appears in exactly one section. For example, statuses Downloading, Completed and Failed give
    // 2 queue rows and 1 file row; anything not spelled exactly "Completed" stays in the queue.
    val queue = downloads.filter { it.status != "Completed" }
    val files = downloads.filter { it.status == "Completed" }
    // cloud is a map, so only its values are used, in the map's iteration order; items whose
    // downloadStatus is anything but "DOWNLOADED" (such as ones still in progress) are not shown
    // here at all.
    val vault = cloud.values.filter { it.downloadStatus == "DOWNLOADED" }
    val bookmarks by viewModel.playTubeBookmarks.collectAsState()
    val savedIds by viewModel.playTubeSavedPlaylistIds.collectAsState()
    val playlists by viewModel.playTubePlaylists.collectAsState()
    // Keeps the order of playlists, not of savedIds; a saved id with no matching playlist is
    // silently dropped.
    val savedPlaylists = playlists.filter { it.id in savedIds }
    Column(Modifier.fillMaxSize().background(colors.background).padding(16.dp).testTag("playtube_downloads")) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { showDownloadsDialog.value = false }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = colors.textPrimary) }
            Text("Offline videos", color = colors.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            // Iterates the downloads snapshot read in this composition and deletes each one by
            // videoId, both queued and completed. Vault items, bookmarks and saved playlists are
            // not touched by this button.
            Button(
                onClick = { downloads.forEach { viewModel.deletePlayTubeDownload(it.videoId) } },
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF3366)),
                modifier = Modifier.testTag("downloads_clear_all"),
                content = clearAllDownloadsButtonContent
            )
        }
        // The empty message depends only on downloads and vault, so it can appear above a
        // non-empty list of bookmarks or saved playlists.
        if (downloads.isEmpty() && vault.isEmpty()) Text("No downloads yet.", color = colors.textMuted, modifier = Modifier.padding(vertical = 12.dp))
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keys must be unique across the whole LazyColumn, and Compose throws on a duplicate.
            // Queue and files both key by the bare videoId, so this relies on a videoId occurring
            // only once in downloads. Because the two lists partition downloads, the same id
            // cannot land in both sections.
            items(queue.size, key = ItemKeyLookupB({ (it as PlayTubeDownload).videoId }, queue), contentType = ItemContentTypeLookupB(DownloadsListNoKey, queue)) { index ->
                Box(Modifier.testTag("queue_item_${queue[index].videoId}")) {
                    // DownloadItemContent returns a lambda, and it is invoked right away with the
                    // item scope and index, wrapped in a Box that carries the queue test tag.
                    DownloadItemContent(queue, colors, viewModel, context, false, showDownloadsDialog)(this@items, index)
                }
            }
            items(files.size, key = DownloadsListKey({ (it as PlayTubeDownload).videoId }, files), contentType = DownloadsListContentType(DownloadsListNoKey, files)) { index ->
                DownloadsListItem(files, viewModel, context, showDownloadsDialog).invoke(this, index)
            }
            items(vault.size, key = ItemKeyLookupC({ (it as CloudDownloadItem).id }, vault), contentType = ItemContentTypeLookupC(DownloadsListNoKey, vault)) { index ->
                CloudDownloadItemCard(vault, colors, viewModel, activeDownloadedMoviePlayer)(this, index)
            }
            // The section header is an unkeyed single item and is only added when there is at
            // least one bookmark to list under it.
            if (bookmarks.isNotEmpty()) item { Text("Bookmarked videos", color = colors.textPrimary, fontWeight = FontWeight.Bold) }
            // Bookmark keys get a "bookmark_" prefix so they cannot collide with a download row of
            // the same video: id "v1" gives "bookmark_v1", while its download row is keyed "v1".
            // The wrapper forces the looked-up key non-null with !!, so a null key throws here.
            items(bookmarks.size, key = DownloadedVideoKeyLambda({ "bookmark_${(it as PlayTubeVideo).id}" }, bookmarks).let { k -> { i: Int -> k(i)!! } },
                contentType = DownloadedVideoContentTypeLambda(DownloadedVideoKeyDefault, bookmarks)) { index ->
                DownloadedVideoItemContent(bookmarks, viewModel, context)(this, index)
            }
            if (savedPlaylists.isNotEmpty()) item { Text("Saved playlists", color = colors.textPrimary, fontWeight = FontWeight.Bold) }
            // Playlist keys use the raw playlist id with no prefix, and the same !! wrapper turns
            // a null key into an exception.
            items(savedPlaylists.size, key = DownloadedPlaylistKeyLambda({ (it as PlayTubePlaylist).id }, savedPlaylists).let { k -> { i: Int -> k(i)!! } },
                contentType = DownloadedPlaylistContentTypeLambda(DownloadedPlaylistKeyDefault, savedPlaylists)) { index ->
                DownloadedPlaylistItemContent(savedPlaylists, viewModel, context)(this, index)
            }
        }
    }
}

/** A downloaded file: title, status or progress, and its play (when complete), pause/resume and delete buttons. */
@Composable
fun DownloadFileRow(download: PlayTubeDownload, onPlay: () -> Unit, onDelete: () -> Unit, onPauseResume: () -> Unit) {
    val colors = LocalAppColors.current
    Row(Modifier.fillMaxWidth().background(colors.cardBgSecondary, RoundedCornerShape(12.dp)).padding(12.dp).testTag("download_row_${download.videoId}"),
        verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(download.title, color = colors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Worked cases: Completed with fileSizeBytes 2,500,000 shows "… • 2441 KB" (integer
            // division truncates). Downloading at progress 0.456 shows "45% " plus statusMessage,
            // since toInt truncates. Failed with a null errorMessage shows "Failed". Any other
            // status is shown as its raw string.
            val detail = when (download.status) {
                "Completed" -> "${download.resolution} • ${download.fileSizeBytes / 1024} KB"
                "Failed" -> download.errorMessage ?: "Failed"
                "Downloading" -> "${(download.progress * 100).toInt()}% ${download.statusMessage}"
                else -> download.status
            }
            Text(detail, color = colors.textMuted, fontSize = 11.sp, modifier = Modifier.testTag("download_status_${download.videoId}"))
            if (download.status == "Downloading") {
                // The 3dp bar appears only while status is Downloading; it is not drawn for
                // Queued, Failed or any other status.
                LinearProgressIndicator(progress = DownloadProgressProvider(download), modifier = Modifier.fillMaxWidth().height(3.dp), color = Color(0xFF00FFC4))
            }
        }
        // Play is offered only for Completed downloads. Every other status gets the pause/resume
        // button, which calls the same onPauseResume callback whichever icon it shows, so the
        // callback decides whether to pause or resume.
        if (download.status == "Completed") {
            IconButton(onClick = onPlay, modifier = Modifier.testTag("download_play_${download.videoId}"), content = playOfflineIcon)
        } else {
            IconButton(onClick = onPauseResume, modifier = Modifier.testTag("download_pause_${download.videoId}")) {
                // The icon shows Pause while work is active or pending (Downloading, Queued) and
                // the play arrow for any other status.
                if (download.status == "Downloading" || download.status == "Queued") Icon(Icons.Filled.Pause, "Pause", tint = colors.textPrimary)
                else playWhileDownloadingIcon()
            }
        }
        // Delete is always shown, whatever the status, so a download can be removed while still in
        // progress.
        IconButton(onClick = onDelete, modifier = Modifier.testTag("download_delete_${download.videoId}"), content = deleteIcon)
    }
}

/** A bookmarked video or a playlist saved offline ([tag] and its _play_ / _remove_ buttons): name, a line under it, play, remove. */
@Composable
fun BookmarkedRow(title: String, detail: String, tag: String, id: String, onPlay: () -> Unit, onRemove: () -> Unit) {
    val colors = LocalAppColors.current
    // All three test tags are built from tag and id: with tag "bookmark" and id "v1" the row is
    // "bookmark_v1", and its buttons are "bookmark_play_v1" and "bookmark_remove_v1".
    Row(Modifier.fillMaxWidth().background(colors.cardBgSecondary, RoundedCornerShape(12.dp)).padding(12.dp).testTag("${tag}_$id"),
        verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, color = colors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(detail, color = colors.textMuted, fontSize = 11.sp)
        }
        IconButton(onClick = onPlay, modifier = Modifier.testTag("${tag}_play_$id"), content = playOfflineIcon)
        IconButton(onClick = onRemove, modifier = Modifier.testTag("${tag}_remove_$id"), content = deleteIcon)
    }
}

/** A PlayTube download inside a hub card. */
@Composable
fun ColumnScope.PlayTubeDownloadCardContent(download: PlayTubeDownload, appColors: AppColors, viewModel: StreamingViewModel) {
    // The context is read here because DeleteDownloadAction takes it, and composition locals can
    // only be read inside a composable.
    val context = LocalContext.current
    // Play calls the view model directly, while delete and pause/resume come from action builders
    // that receive this download; the false flag passed to the delete builder is forwarded as is.
    DownloadFileRow(
        download = download,
        onPlay = { viewModel.playDownloadedItem(download) },
        onDelete = DeleteDownloadAction(viewModel, download, context, false),
        onPauseResume = PauseResumeDownloadAction(download, viewModel)
    )
}

/**
 * Forwards to PlayTubeDownloadCardContent, only moving download from the last parameter to the
 * first.
 */
@Composable
fun ColumnScope.DownloadCardContent(appColors: AppColors, viewModel: StreamingViewModel, download: PlayTubeDownload) =
    PlayTubeDownloadCardContent(download, appColors, viewModel)

/** A vault movie of the downloads page: title, quality, and play. */
@Composable
fun ColumnScope.CloudDownloadCardContent(item: CloudDownloadItem, appColors: AppColors, viewModel: StreamingViewModel, activeDownloadedMoviePlayer: MutableState<Movie?>) {
    // Unlike DownloadFileRow, this row draws no background of its own, so it takes the look of the
    // surrounding hub card.
    Row(Modifier.padding(12.dp).testTag("vault_row_${item.id}"), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(item.title, color = appColors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text("${item.resolution} • vault", color = appColors.textMuted, fontSize = 11.sp)
        }
        // The trailing lambda writes whatever Movie PlayCloudMovieAction hands it into
        // activeDownloadedMoviePlayer, a state owned by the caller, which is how the caller learns
        // which movie to play.
        IconButton(onClick = PlayCloudMovieAction(viewModel, item) { activeDownloadedMoviePlayer.value = it }, modifier = Modifier.testTag("vault_play_${item.id}"),
            content = playOfflineIconDark)
    }
}
