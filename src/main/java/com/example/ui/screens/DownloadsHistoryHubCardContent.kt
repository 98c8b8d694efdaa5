/*
 * Renders one cloud download entry as a card: a thumbnail (poster or fallback icon), the title, a
 * metadata line of size, resolution and status, an optional error line and a set of action
 * buttons, with a progress bar underneath while downloading. The composable keeps no state of its
 * own and draws only from the CloudDownloadItem it is given, so each recomposition reflects that
 * item's current fields. Buttons hand work to the StreamingViewModel: refresh calls the cloud
 * downloader manager's pollStatuses, delete calls deleteCloudDownload, and play writes a Movie
 * into the caller-owned MutableState.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.data.CloudDownloadItem
import com.example.data.Movie
import com.example.data.StreamingViewModel
import com.example.ui.theme.AppColors

/**
 * The ColumnScope receiver means this can only be called inside a Column;
 * activeDownloadedMoviePlayerDelegate is only written here, never read.
 */
@Composable
internal fun ColumnScope.DownloadsHistoryHubCardContent(
    cloudItem: CloudDownloadItem,
    appColors: AppColors,
    viewModel: StreamingViewModel,
    activeDownloadedMoviePlayerDelegate: MutableState<Movie?>,
) {
    Column(Modifier) {
        // One shared red keeps the "Failed" status label and the error message line the same
        // color.
        val red = Color(0xFFFF3366)
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier
                    .size(52.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(appColors.cardBgSecondary),
                contentAlignment = Alignment.Center
            ) {
                // isNotBlank means an empty or whitespace-only posterUrl shows the download icon
                // instead of starting an image load.
                if (cloudItem.posterUrl.isNotBlank()) {
                    AsyncImage(
                        model = cloudItem.posterUrl,
                        contentDescription = cloudItem.title,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    Icon(
                        Icons.Default.CloudDownload,
                        contentDescription = null,
                        modifier = Modifier.size(28.dp),
                        tint = Color(0xFFE50914)
                    )
                }
            }
            Spacer(Modifier.width(12.dp))
            // weight(1f, fill = true) gives the text column all the width left after the thumbnail
            // and the trailing buttons, so a long title is cut short with an ellipsis instead of
            // pushing the buttons out of the row.
            Column(Modifier.weight(1.0f, true)) {
                Text(
                    text = cloudItem.title.ifBlank { "Cloud Downloader Item" },
                    color = appColors.textPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Spacer(Modifier.height(2.dp))
                Row(
                    Modifier.fillMaxWidth(),
                    Arrangement.spacedBy(6.dp),
                    Alignment.CenterVertically
                ) {
                    if (cloudItem.sizeFormatted.isNotBlank()) {
                        // Strip quality labels such as HD or 4K from the size text
                        val fmt =
                            cloudItem.sizeFormatted.replace("(?i)(Full HD|HD|UHD|4K)\\s*".toRegex(), "")
                                .trim()
                        // For example, "Full HD 1.4 GB" becomes "1.4 GB". "Full HD" comes before
                        // "HD" in the pattern, so the whole phrase is removed rather than leaving
                        // "Full". A value made only of labels, such as "4K", ends up empty, so the
                        // size text and its dot are skipped.
                        if (fmt.isNotBlank()) {
                            Text(
                                text = fmt,
                                color = appColors.accent,
                                fontSize = 11.sp,
                                overflow = TextOverflow.Ellipsis,
                                softWrap = false,
                                maxLines = 1
                            )
                            // The separator dot is drawn only when the size text is shown, so the
                            // line never starts with a dot.
                            Box(
                                Modifier
                                    .size(3.dp)
                                    .background(
                                        appColors.textMuted,
                                        CircleShape
                                    )
                            )
                        }
                    }
                    // A blank resolution shows as "HD", so the resolution slot always has text.
                    val resValue = cloudItem.resolution.ifBlank { "HD" }
                    Text(
                        text = resValue,
                        color = appColors.textMuted,
                        fontSize = 11.sp,
                        softWrap = false,
                        maxLines = 1
                    )
                    Box(
                        Modifier
                            .size(3.dp)
                            .background(appColors.textMuted, CircleShape)
                    )
                    // The status strings are matched exactly and are case-sensitive. DOWNLOADING
                    // treats downloadProgress as a 0..1 fraction and truncates it, so 0.456 shows
                    // as "45%". ERROR shows "Failed". Any other value, IDLE included, shows
                    // "Pending".
                    val statusLabelPair: Pair<String, Color> = if (cloudItem.downloadStatus == "DOWNLOADING") Pair(
                        "${(cloudItem.downloadProgress * 100).toInt()}%",
                        appColors.primary
                    ) else if (cloudItem.downloadStatus == "ERROR") Pair(
                        "Failed",
                        red
                    ) else Pair("Pending", appColors.textMuted)
                    Text(
                        text = statusLabelPair.component1(),
                        color = statusLabelPair.component2(),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        softWrap = false,
                        maxLines = 1
                    )
                }
                // The error line appears only when the status is ERROR and there is a message, so
                // an ERROR item with a blank message shows only the "Failed" label.
                if (cloudItem.downloadStatus == "ERROR" && cloudItem.errorMessage.isNotBlank()) {
                    Text(
                        text = cloudItem.errorMessage,
                        color = red,
                        fontSize = 10.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
            // Play appears only once downloadProgress reaches 0.1. Below that, a downloading item
            // shows just its percentage and the progress bar.
            if (cloudItem.downloadStatus == "DOWNLOADING" && cloudItem.downloadProgress >= 0.1f) {
                // The click handler is whatever PlayCloudMovieAction returns for this viewModel
                // and item. The value handed to its callback is assigned to the caller's
                // MutableState.
                IconButton(
                    onClick = PlayCloudMovieAction(viewModel, cloudItem) { activeDownloadedMoviePlayerDelegate.value = it }
                ) {
                    Icon(
                        Icons.Default.PlayArrow,
                        contentDescription = "Play",
                        tint = Color.White
                    )
                }
            }
            // Refresh is offered only for ERROR or IDLE. pollStatuses takes no item argument, so
            // the call is not tied to this entry.
            if (cloudItem.downloadStatus == "ERROR" || cloudItem.downloadStatus == "IDLE") {
                IconButton(
                    onClick = { viewModel.cloudDownloaderManager.pollStatuses() }
                ) {
                    Icon(
                        Icons.Default.Refresh,
                        contentDescription = "Refresh",
                        tint = appColors.textSecondary
                    )
                }
            }
            // Delete shows for every status. It passes the id, title and downloadUrl together to
            // the view model.
            IconButton(
                onClick = {
                    viewModel.deleteCloudDownload(
                        cloudItem.id,
                        cloudItem.title,
                        cloudItem.downloadUrl
                    )
                }
            ) {
                Icon(
                    Icons.Default.Delete,
                    contentDescription = "Delete",
                    tint = Color(0xFFF44336)
                )
            }
        }
        // The bar sits below the whole row, not inside the text column, so it spans the full card
        // width. The lambda form of progress reads downloadProgress when the bar is drawn.
        if (cloudItem.downloadStatus == "DOWNLOADING") {
            LinearProgressIndicator(
                progress = { cloudItem.downloadProgress },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(3.dp),
                color = if (cloudItem.downloadProgress >= 0.1f) Color(0xFF00E676) else appColors.primary,
                trackColor = appColors.border
            )
        }
    }
}
