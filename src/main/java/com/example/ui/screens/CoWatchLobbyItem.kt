/*
 * Renders one selectable row in a lazy list of courses, with the title above the category and
 * duration. The selected row gets a faint highlight and a check mark. Tapping a row writes its id,
 * title, duration and colour hex into four MutableState holders that the caller owns. Reading
 * selectedMediaId then redraws the highlight on the next recomposition.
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
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.EduCourse

class CoWatchLobbyItem(
    private val items: List<EduCourse>,
    private val selectedMediaId: MutableState<String>,
    private val selectedMediaTitle: MutableState<String>,
    private val selectedMediaDuration: MutableState<String>,
    private val selectedMediaColorHex: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException when index falls outside items, so the caller must stay
        // within the list's size.
        val item = items[index]
        // Selection is matched by id only, so courses sharing an id would all appear selected.
        val isSel = selectedMediaId.value == item.id
        // On tap all four states are set together. The colour becomes six uppercase hex digits
        // with alpha masked off, so ARGB 0xFF1E88E5 gives "#1E88E5".
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(if (isSel) Color.White.copy(alpha = 0.05f) else Color.Transparent)
                .clickable { selectedMediaId.value = item.id; selectedMediaTitle.value = item.title; selectedMediaDuration.value = item.duration; selectedMediaColorHex.value = "#%06X".format(0xFFFFFF and item.color.toArgb()) }
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight gives the text the leftover width, which keeps the check icon at the
            // right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(item.title, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                Text("${item.category} • ${item.duration}", color = Color.Gray, fontSize = 10.sp)
            }
            if (isSel) Icon(Icons.Filled.Check, null, tint = Color(0xFFFF0055), modifier = Modifier.size(14.dp))
        }
    }
}
