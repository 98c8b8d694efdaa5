/*
 * Renders one selectable live channel row in a lazy list, looked up by index, and writes the
 * choice into four state holders shared with the caller. Each row highlights itself and shows a
 * check mark only while the shared selected id equals its channel's id. A click sets the id, a
 * title built from the name and fixed duration and colour values. Any other row reading the same
 * state then updates its highlight on recomposition.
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.LiveChannel

class CoWatchLobbyItemContent(
    private val items: List<LiveChannel>,
    private val selectedMediaId: MutableState<String?>,
    private val selectedMediaTitle: MutableState<String>,
    private val selectedMediaDuration: MutableState<Int>,
    private val selectedMediaColorHex: MutableState<String>
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
            // Throws IndexOutOfBoundsException if the index is outside the list, so the list and
            // the item count given to the lazy list must stay in step.
            val channel = items[index]
            // Reading the shared state during composition makes this row recompose whenever the
            // selection changes, so highlights move without any extra signalling.
            val selected = selectedMediaId.value == channel.id
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(if (selected) Color.White.copy(alpha = 0.05f) else Color.Transparent)
                    .clickable {
                        // Select this channel as the room's media
                        selectedMediaId.value = channel.id
                        // Title, duration and colour are written in the same click, so readers see
                        // them change together with the id.
                        selectedMediaTitle.value = "${channel.name} (Live TV)"
                        // Duration and colour are the same fixed values for every channel,
                        // whatever was clicked.
                        selectedMediaDuration.value = 7200
                        selectedMediaColorHex.value = "#FF0209"
                    }
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight takes the leftover width, so the check icon stays at the row's right
                // edge.
                Column(modifier = Modifier.weight(1f)) {
                    Text(channel.name, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    Text(
                        "Live TV • ${channel.category} (${channel.language})",
                        color = Color.Gray,
                        fontSize = 10.sp
                    )
                }
                if (selected) {
                    Icon(Icons.Filled.Check, contentDescription = null, modifier = Modifier.size(14.dp), tint = Color(0xFFFF0055))
                }
            }
    }
}
