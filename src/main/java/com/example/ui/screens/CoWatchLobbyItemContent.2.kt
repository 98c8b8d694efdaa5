/*
 * Renders one lazy-list row for a cloud download item, looked up by index, and highlights it when
 * its id equals the shared selected-id state. The four selection states are shared by reference
 * across rows and handed to the row's click handler. Reading selectedMediaId here means every
 * visible row recomposes when that state changes.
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.CloudDownloadItem

/**
 * Used as a composable lambda with a LazyItemScope receiver, so one instance can serve as the
 * per-index content of a lazy list.
 */
internal class CoWatchLobbyItemContent(
    private val items: List<CloudDownloadItem>,
    private val selectedMediaId: MutableState<String?>,
    private val selectedMediaTitle: MutableState<String?>,
    private val selectedMediaDuration: MutableState<Long>,
    private val selectedMediaColorHex: MutableState<String>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie in 0 until items.size, or this lookup throws.
        val item = items[index]
        // Reading .value during composition subscribes this row to the selection, so a change to
        // selectedMediaId redraws its highlight and check icon.
        val isSelected = selectedMediaId.value == item.id
        // Modifier order matters here: background and clickable come before padding, so the tint
        // and the touch target cover the whole padded row.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(if (isSelected) Color.White.copy(alpha = 0.05f) else Color.Transparent)
                .clickable(
                    onClick = remember(item) {
                        // remember(item) keeps one handler per item across recompositions and
                        // builds a new one only when the item changes.
                        CoWatchLobbyItemClick(
                            item,
                            selectedMediaId,
                            selectedMediaTitle,
                            selectedMediaDuration,
                            selectedMediaColorHex
                        )
                    }
                )
                .padding(
                    horizontal = 12.dp,
                    vertical = 8.dp
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text column all remaining width, leaving room at the end for
            // the check icon.
            Column(
                modifier = Modifier.weight(weight = 1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    item.title,
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                )
                // This line uses the same accent color as the check icon below.
                Text(
                    "Offline Vault • ${item.sizeFormatted}",
                    color = Color(0xFF00E676),
                    fontSize = 10.sp,
                )
            }
            if (isSelected) {
                // A null content description means accessibility services skip this icon.
                Icon(
                    Icons.Filled.Check,
                    null,
                    modifier = Modifier.size(14.dp),
                    tint = Color(0xFF00E676)
                )
            }
        }
    }
}
