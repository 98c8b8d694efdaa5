/*
 * Draws one row of a downloads list for the PlayTubeDownload at a given position in the items
 * list. The status string sets the look: "Completed" shows a check icon with no progress bar, and
 * any other status shows a refresh icon with a progress bar. A "Failed" item also gets a retry
 * button, which calls retryDownload on the view model and then closes the downloads dialog by
 * writing false to the shared showDownloadsDialog state. The overflow button passes the item, the
 * context and isBn to showDownloadMenu.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.background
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
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.PlayTubeDownload
import com.example.data.StreamingViewModel
import com.example.ui.theme.AppColors

/**
 * Holds the list, theme colours, view model, context, language flag and dialog state once, so a
 * caller draws each row by invoking the instance with a list index. The caller owns the dialog
 * state, and this class only ever sets it to false.
 */
internal class DownloadItemContent(
    private val items: List<PlayTubeDownload>,
    private val appColors: AppColors,
    private val viewModel: StreamingViewModel,
    private val context: Context,
    private val isBn: Boolean,
    private val showDownloadsDialog: androidx.compose.runtime.MutableState<Boolean>
) {
    /**
     * index must be inside the bounds of items, because items[index] throws otherwise; with three
     * items, only 0, 1 and 2 are valid.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val dl = items[index]
        // The match is exact and case-sensitive, so any other value, including "Failed" or a
        // differently cased "completed", is drawn as still in progress.
        val isComplete = dl.status == "Completed"
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(appColors.cardBgSecondary, RoundedCornerShape(12.dp))
                .padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A circular 36dp badge whose background is the icon's tint at 10% alpha, so the badge
            // and icon change colour together with isComplete.
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .background(if (isComplete) Color(0xFF00FFC4).copy(alpha = 0.1f) else appColors.textMuted.copy(alpha = 0.1f), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = if (isComplete) Icons.Default.CheckCircle else Icons.Default.Refresh,
                    contentDescription = null,
                    tint = if (isComplete) Color(0xFF00FFC4) else appColors.textMuted,
                    modifier = Modifier.size(18.dp)
                )
            }
            // weight(1f) gives the text column all the width left after the badge and the buttons,
            // so a long title is cut with an ellipsis instead of pushing the buttons out of the
            // row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = dl.title,
                    color = appColors.textPrimary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Text(
                    text = "${dl.channelName} • ${dl.resolution}",
                    color = appColors.textMuted,
                    fontSize = 10.sp
                )
                // Every non-completed item gets the bar, so a failed item shows its progress next
                // to the retry button.
                if (!isComplete) {
                    Spacer(modifier = Modifier.height(4.dp))
                    androidx.compose.material3.LinearProgressIndicator(
                        progress = DownloadProgressProvider(dl),
                        modifier = Modifier.fillMaxWidth().height(3.dp).clip(CircleShape),
                        color = Color(0xFF00FFC4),
                        trackColor = appColors.border
                    )
                }
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Retry is offered only for the exact status "Failed", and other unfinished states
                // get no button.
                if (dl.status == "Failed") {
                    // In a single click the download is retried first and the dialog is closed
                    // afterwards.
                    IconButton(
                        onClick = {
                            viewModel.retryDownload(dl)
                            showDownloadsDialog.value = false
                        },
                        modifier = Modifier.size(32.dp)
                    ) {
                        Icon(androidx.compose.material.icons.Icons.Default.Refresh, contentDescription = null, tint = appColors.textPrimary, modifier = Modifier.size(16.dp))
                    }
                }
                // The menu button is shown for every status, so each download can open its menu
                // whether it finished, failed or is still running.
                IconButton(
                    onClick = { viewModel.showDownloadMenu(dl, context, isBn) },
                    modifier = Modifier.size(32.dp)
                ) {
                    Icon(androidx.compose.material.icons.Icons.Default.MoreVert, contentDescription = null, modifier = Modifier.size(16.dp))
                }
            }
        }
    }
}
