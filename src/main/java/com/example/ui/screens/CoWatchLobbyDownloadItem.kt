/*
 * Draws one row in a lazy list of offline downloads and lets the user pick that download as the
 * selected media. The item lambda takes the download at the given index and compares its videoId
 * with the shared selected-id state. A match highlights the row and shows a check icon. A click
 * runs a SelectOfflineMediaAction built from the download and the four MutableStates. Every row
 * reads the same caller-owned states, so changing the selected id recomposes and redraws every
 * visible row.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.PlayTubeDownload

class CoWatchLobbyDownloadItem(
    private val items: List<*>,
    private val selectedMediaIdState: MutableState<String>,
    private val selectedMediaTitleState: MutableState<String>,
    private val selectedMediaDurationState: MutableState<String>,
    private val selectedMediaColorHexState: MutableState<String>
) : @Composable (androidx.compose.foundation.lazy.LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
        scope.run {
            // The list is untyped, so every element must be a PlayTubeDownload. Any other element
            // throws ClassCastException, and an index outside the list throws as well.
            val download = items[index] as PlayTubeDownload
            // Reading the state's value here subscribes this row to it, so a new selection
            // recomposes the row.
            val isDownloadSelected = selectedMediaIdState.value == download.videoId
            // The click handler is kept across recompositions for the same download.
            val onSelect = remember(download) {
                // Only the download is a remember key. The same state objects are captured until
                // the row shows a different download.
                SelectOfflineMediaAction(download, selectedMediaIdState, selectedMediaTitleState, selectedMediaDurationState, selectedMediaColorHexState)
            }
            androidx.compose.foundation.layout.Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(if (isDownloadSelected) Color.White.copy(alpha = 0.05f) else Color.Transparent)
                    .clickable(onClick = onSelect)
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    androidx.compose.material3.Text(
                        text = download.title,
                        color = Color.White,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                    androidx.compose.material3.Text(
                        text = "PlayTube Offline • ${download.duration}",
                        color = Color(0xFF00E676),
                        fontSize = 10.sp
                    )
                }
                // Only the row whose videoId equals the selected id gets the icon. The icon has no
                // content description, so accessibility services do not announce it.
                if (isDownloadSelected) {
                    androidx.compose.material3.Icon(
                        imageVector = Icons.Default.Check,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = Color(0xFF00E676)
                    )
                }
            }
        }
    }
}
