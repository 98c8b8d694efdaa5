/*
 * Renders one selectable video row. Tapping it writes the video's id, title and duration, plus a
 * fixed colour hex, into four MutableState holders that the caller owns. The row reads the id
 * holder back to decide whether it is highlighted and shows a check mark. Because the state lives
 * with the caller, rows that share the same holders act as a single-choice list.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.PlayTubeVideo

@Composable
internal fun CoWatchLobbyVideoItem(
    video: PlayTubeVideo,
    selectedMediaId: MutableState<String>,
    selectedMediaTitle: MutableState<String>,
    selectedMediaDuration: MutableState<String>,
    selectedMediaColorHex: MutableState<String>
) {
    // Selection is decided only by id equality, so any two videos with the same id would both
    // appear selected.
    val isSelected = selectedMediaId.value == video.id
    val rowModifier = Modifier
        .fillMaxWidth()
        .background(if (isSelected) Color.White.copy(alpha = 0.05f) else Color.Transparent)
    // remember is keyed only on video, so the lambda is rebuilt when a different video is passed,
    // and it captures whichever holder objects were passed at that time.
    val onClick = remember(video) {
        {
            selectedMediaId.value = video.id
            selectedMediaTitle.value = video.title
            selectedMediaDuration.value = video.duration
            selectedMediaColorHex.value = "#FF0000"
        }
    }
    Row(
        modifier = rowModifier
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text column the width left over after the check icon, which keeps
        // the icon at the row's trailing edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = video.title,
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = "YouTube • ${video.channelName} (${video.duration})",
                color = Color.Gray,
                fontSize = 10.sp
            )
        }
        if (isSelected) {
            Icon(
                imageVector = Icons.Filled.Check,
                contentDescription = null,
                tint = Color(0xFFFF0055),
                modifier = Modifier.size(14.dp)
            )
        }
    }
}
