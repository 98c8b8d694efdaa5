/*
 * Renders one selectable row of a lazy movie list and writes the chosen movie into four shared
 * state holders. The class is itself the item content, taking the item scope and an index, so a
 * lazy list can invoke it for each position. Each row highlights itself when its movie id equals
 * the shared selected id. A click replaces that id and the other three values, so the highlight
 * and check mark move to the clicked row.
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
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.Movie

internal class CoWatchMovieItem(
    private val items: List<Movie>,
    private val selectedMediaId: MutableState<String>,
    private val selectedMediaTitle: MutableState<String>,
    private val selectedMediaDuration: MutableState<String>,
    private val selectedMediaColorHex: MutableState<String>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val movie = items[index]
        // Selection matches on id alone, so movies sharing an id would all show as selected.
        val isSelected = selectedMediaId.value == (movie.id)
        androidx.compose.foundation.layout.Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(if (isSelected) Color.White.copy(alpha = 0.05f) else Color.Transparent)
                .clickable(
                    onClick = remember(movie) {
                        {
                            // The handler is remembered per movie, so one instance is kept until
                            // the row's movie changes; it sets id, title, duration and color
                            // together.
                            selectedMediaId.value = movie.id
                            selectedMediaTitle.value = movie.title
                            selectedMediaDuration.value = movie.duration
                            // Masking with 0xFFFFFF drops the alpha byte and %06X pads to six
                            // uppercase hex digits, so ARGB 0x801A2B3C becomes "#1A2B3C" and
                            // 0xFF000010 becomes "#000010".
                            selectedMediaColorHex.value = "#%06X".format(0xFFFFFF and movie.colorAccent.toArgb())
                        }
                    },
                )
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f gives the text column all width left over, pushing the check icon to the
            // row's end.
            androidx.compose.foundation.layout.Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    movie.title,
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    "${movie.category} • ${movie.duration}",
                    color = Color.Gray,
                    fontSize = 10.sp,
                )
            }
            // Only the selected row draws the check icon, which has no content description.
            if (isSelected) Icon(
                Icons.Default.Check,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = Color(0xFFFF0055),
            )
        }
    }


}
