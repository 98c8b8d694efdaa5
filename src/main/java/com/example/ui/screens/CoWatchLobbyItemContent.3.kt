/*
 * Renders one row of a lazy list of co-watch search candidates as a composable function object
 * that the list calls with its item scope and an index. The row reads the candidate at that index
 * from the shared list. It compares the candidate's media id with the selection state to choose
 * the highlight and the check mark. A click writes all six selection states from the candidate.
 * The MutableState holders belong to the caller and are shared by every row, so a click on one row
 * changes which row reads as selected.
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
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.CoWatchSearchCandidate

/**
 * Row content for one search candidate in the co-watch lobby list; clicking it selects the candidate.
 */
class CoWatchLobbyItemContent(
    private val items: List<CoWatchSearchCandidate>,
    private val selectedMediaId: MutableState<String>,
    private val selectedMediaType: MutableState<String>,
    private val selectedMediaTitle: MutableState<String>,
    private val selectedMediaDuration: MutableState<String>,
    private val selectedMediaColorHex: MutableState<String>,
    private val selectedStreamUrl: MutableState<String>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // The index must be below items.size, or this list access throws.
        val candidate = items[index]
        // Selection is matched on media id alone, so candidates that share an id would all show as
        // selected.
        val isSelected = selectedMediaId.value == candidate.mediaId
        
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(if (isSelected) Color.White.copy(alpha = 0.08f) else Color.Transparent)
                .clickable {
                    // All six states are written in one click handler so that together they
                    // describe the same candidate.
                    selectedMediaType.value = candidate.mediaType
                    selectedMediaId.value = candidate.mediaId
                    selectedMediaTitle.value = candidate.title
                    selectedMediaDuration.value = candidate.duration
                    selectedMediaColorHex.value = candidate.colorHex
                    selectedStreamUrl.value = candidate.streamUrl
                }
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text column the width left after the check icon, so long text
            // is cut with an ellipsis instead of pushing the icon out.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = candidate.title,
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // ifBlank also treats a whitespace-only subtitle as blank. For example, subtitle "
                // ", mediaType "movie" and duration "1:30" give "movie • 1:30".
                Text(
                    text = "${candidate.subtitle.ifBlank { candidate.mediaType }} • ${candidate.duration}",
                    color = Color.Gray,
                    fontSize = 10.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // The icon has a null contentDescription, so accessibility services skip it.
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
}
