/*
 * Turns a continue-watching entry into a click handler that, when invoked, routes on the entry's
 * type string to a series, a movie, an offline vault file, a MovieBox item or a live channel.
 * Series and movies are looked up first in the view model's lists and then in its current
 * selection. When an optional callback is supplied it takes the click; otherwise the view model
 * selects directly. Offline-type entries check cloud download records and a vault file on disk
 * before falling back to normal movie selection, and unknown types do nothing.
 */
package com.example.ui.screens

import androidx.compose.ui.graphics.Color

import com.example.data.CloudDownloadItem
import com.example.data.ContinueWatchingItem
import com.example.data.LiveChannel
import com.example.data.MainTab
import com.example.data.Movie
import com.example.data.MovieBoxItem
import com.example.data.Series
import com.example.data.StreamingViewModel

import java.io.File

internal class ContinueWatchingClickAction(
    private val item: ContinueWatchingItem,
    private val viewModel: StreamingViewModel,
    private val onMovieClick: ((Movie) -> Unit)?,
    private val onSeriesClick: ((Series) -> Unit)?,
    private val allChannels: List<LiveChannel>,
    private val onMovieBoxClick: (MovieBoxItem) -> Unit
) : () -> Unit {
    override fun invoke() {
        when (item.type) {
            "SERIES", "EPISODE" -> {
                // A series that is neither listed nor currently selected is ignored, so the click
                // does nothing.
                val target = viewModel.seriesList.value.find { it.id == item.mediaId }
                    ?: viewModel.selectedSeries.value?.takeIf { it.id == item.mediaId }
                if (target != null) {
                    // A present callback returns Unit, which is non-null, so selectSeries runs
                    // only when onSeriesClick is null.
                    onSeriesClick?.invoke(target) ?: viewModel.selectSeries(target)
                }
            }
            "MOVIE", "DOWNLOAD", "OFFLINE", "VAULT", "CLOUD_DOWNLOAD" -> {
                // Lookup order is the map key mediaId, then the item's id, then the first record
                // whose title matches ignoring case.
                var cloudItem: CloudDownloadItem? = viewModel.cloudDownloads.value[item.mediaId]
                    ?: viewModel.cloudDownloads.value[item.id]
                    ?: viewModel.cloudDownloads.value.values.find { it.title.equals(item.title, ignoreCase = true) }

                // Strips the vault prefix from whichever id carries it, e.g. mediaId
                // "cloud_vault_abc" gives "abc"; a plain mediaId "m1" gives "m1"; a blank mediaId
                // with id "x" gives "x".
                val rawVaultId = if (item.mediaId.startsWith("cloud_vault_")) item.mediaId.removePrefix("cloud_vault_") else {
                    if (item.id.startsWith("cloud_vault_")) item.id.removePrefix("cloud_vault_") else {
                        if (item.mediaId.isNotBlank()) item.mediaId else item.id
                    }
                }
                // The path is derived from the id alone, so "abc" maps to vault_cloud_abc.mp4 in
                // the secure vault directory.
                val vaultFile = File(viewModel.getSecureVaultDirectory(), "vault_cloud_$rawVaultId.mp4")

                // A cloud record counts as playable offline if it is marked downloaded, already
                // has a vault path, or its vault file exists.
                if (cloudItem != null && (cloudItem.downloadStatus == "DOWNLOADED" || cloudItem.localVaultPath.isNotBlank() || vaultFile.exists())) {
                    // Only the local reference is replaced, so offline playback receives the
                    // on-disk path even when the record lacked it.
                    if (cloudItem.localVaultPath.isBlank() && vaultFile.exists()) {
                        cloudItem = cloudItem.copy(downloadStatus = "DOWNLOADED", localVaultPath = vaultFile.absolutePath)
                    }
                    viewModel.playCloudItemOffline(cloudItem)
                } else if (vaultFile.exists() && vaultFile.length() > 0L) {
                    val syntheticMovie = Movie(
                        id = "cloud_vault_$rawVaultId",
                        title = item.title,
                        imgUrl = item.imageUrl,
                        colorAccent = Color(0xFFE50914),
                        category = "Offline Vault",
                        rating = 4.8f,
                        duration = item.durationText,
                        releaseYear = 2024,
                        synopsis = "🔒 Sandboxed In-App Secure Vault.\nOffline Playback.",
                        cast = emptyList(),
                        progress = item.progress,
                        streamUrl = "file://${vaultFile.absolutePath}"
                    )
                    // This path selects on the view model directly and never calls onMovieClick.
                    viewModel.selectMovie(syntheticMovie)
                } else {
                    // Falls back to the active movie, then to a movie built from the item, so a
                    // click always selects something; each carries the item's progress to resume.
                    val target = (viewModel.moviesList.value.find { it.id == item.mediaId }
                        ?: viewModel.selectedMovie.value?.takeIf { it.id == item.mediaId })?.copy(progress = item.progress)
                        ?: Movie(
                            id = item.mediaId,
                            title = item.title,
                            imgUrl = item.imageUrl,
                            colorAccent = item.colorAccent,
                            category = "Movie",
                            rating = 4.8f,
                            duration = item.durationText,
                            releaseYear = 2024,
                            synopsis = item.title,
                            cast = emptyList(),
                            progress = item.progress
                        )
                    onMovieClick?.invoke(target) ?: viewModel.selectMovie(target)
                }
            }
            "MOVIEBOX_MOVIE", "MOVIEBOX_SERIES" -> {
                // An empty image URL becomes a null poster and a null programId becomes "".
                onMovieBoxClick(MovieBoxItem(item.title, item.imageUrl.takeIf { it.isNotEmpty() }, item.programId ?: "", item.mediaId))
            }
            "CATCH_UP" -> {
                // Catch-up entries resolve by matching mediaId against the supplied channels; no
                // match leaves the screen unchanged.
                val liveChannel = allChannels.find { it.id == item.mediaId }
                if (liveChannel != null) {
                    viewModel.selectLiveChannel(liveChannel)
                    // The channel is selected before switching to the live tab.
                    viewModel.selectTab(MainTab.LIVE_TV)
                }
            }
        }
    }
}
