/*
 * Renders one cloud download as a row inside a caller's Column: a poster thumbnail, a title with a
 * metadata line, then play and delete buttons. Data flows one way, from the CloudDownloadItem into
 * the visible text and image. Outward effects happen only on tap, through the StreamingViewModel
 * and the caller-owned activeDownloadedMoviePlayer state. The play handler writes that shared
 * state before it asks the view model to open details. Both handlers are remembered per view model
 * and item, so recomposing with the same pair reuses the same lambdas.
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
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
 * The ColumnScope receiver means this can only be called from inside a Column; the row it emits
 * becomes one child of that Column.
 */
@Composable
internal fun ColumnScope.CloudItemCardContent(
    appColors: AppColors,
    viewModel: StreamingViewModel,
    cloudItem: CloudDownloadItem,
    activeDownloadedMoviePlayer: MutableState<Movie?>,
) {
    Row(modifier = Modifier.padding(12.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {

        // Thumbnail
        Box(
            modifier = Modifier
                .size(52.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(appColors.cardBgSecondary),
            contentAlignment = Alignment.Center
        ) {
            // A blank or whitespace-only poster URL skips the image load entirely and shows the
            // fixed Movie icon on the secondary card background.
            if (cloudItem.posterUrl.isNotBlank()) {
                AsyncImage(
                    model = cloudItem.posterUrl,
                    contentDescription = cloudItem.title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                Icon(
                    Icons.Default.Movie,
                    contentDescription = null,
                    modifier = Modifier.size(28.dp),
                    tint = Color(0xFF00FFC4)
                )
            }
        }

        // The info column after this spacer takes weight 1f. It absorbs whatever width is left
        // after the 52dp thumbnail, the spacers and the two 36dp buttons, so a long title
        // ellipsizes instead of pushing the buttons off the row.
        Spacer(modifier = Modifier.width(12.dp))

        // Info Column
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A blank title shows "Vault Movie" here, but playback still receives the raw item.
            Text(
                text = cloudItem.title.ifBlank { "Vault Movie" },
                color = appColors.textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )

            Spacer(modifier = Modifier.height(3.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Size text with quality labels (Full HD, HD, UHD, 4K) removed
                val cleanSize = if (cloudItem.sizeFormatted.isNotBlank()) {
                    // The case-insensitive regex strips the quality labels and any spaces after
                    // them, then trims. For example, "1.4 GB Full HD" matches "Full HD" and
                    // becomes "1.4 GB ", then "1.4 GB"; "4K 2.1 GB" becomes "2.1 GB".
                    cloudItem.sizeFormatted.replace(Regex("(?i)(Full HD|HD|UHD|4K)\\s*"), "").trim()
                } else ""
                // When nothing is left after cleaning, both the size text and its dot separator
                // are skipped, so the line starts at the resolution with no leading dot.
                if (cleanSize.isNotBlank()) {
                    Text(
                        text = cleanSize,
                        color = Color(0xFF00FFC4),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.SemiBold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    Box(
                        modifier = Modifier
                            .size(3.dp)
                            .background(appColors.textMuted, shape = CircleShape)
                    )
                }

                // A blank resolution is shown as "HD", so this text and the dot after it always
                // appear.
                Text(
                    text = cloudItem.resolution.ifBlank { "HD" },
                    color = appColors.textMuted,
                    fontSize = 11.sp,
                    maxLines = 1
                )

                Box(
                    modifier = Modifier
                        .size(3.dp)
                        .background(appColors.textMuted, shape = CircleShape)
                )

                // "Ready" and its green colour are fixed; nothing on the item changes this label.
                Text(
                    text = "Ready",
                    color = Color(0xFF00E676),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }

        Spacer(modifier = Modifier.width(8.dp))

        // Play Button
        val playDownloadedMovie = remember(
            viewModel,
            cloudItem
        ) {
            {
                // The Movie is built only on tap, from the vault file. Its title is the raw
                // title, so it can be blank where the card shows "Vault Movie".
                val movie = viewModel.getCloudMovieForPlayback(cloudItem)
                // The shared player state is set before openMovieDetails runs, so the movie is
                // already in that state when details open.
                activeDownloadedMoviePlayer.value = movie
                viewModel.openMovieDetails(movie)
            }
        }

        // The click lambda is keyed only on viewModel and cloudItem. If a different
        // activeDownloadedMoviePlayer object is passed for the same pair, the remembered lambda
        // keeps writing to the one it first captured.
        IconButton(
            onClick = playDownloadedMovie,
            modifier = Modifier.size(36.dp),
            content = {
                Icon(
                    imageVector = Icons.Default.PlayArrow,
                    contentDescription = "Play"
                )
            }
        )

        // Delete Button
        val deleteCloudItem = remember(
            viewModel,
            cloudItem
        ) {
            {
                // Delete goes straight to the view model on a single tap, with no confirmation
                // step in this composable.
                viewModel.removeCloudDownloadItem(
                    item = cloudItem
                )
            }
        }

        IconButton(
            onClick = deleteCloudItem,
            modifier = Modifier.size(36.dp),
            content = {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "Delete",
                    modifier = Modifier.size(18.dp),
                    tint = appColors.textMuted
                )
            }
        )
    }
}
