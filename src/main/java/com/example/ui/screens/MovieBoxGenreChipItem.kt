/*
 * Renders one genre filter chip for each lazy list index, shown as selected when its genre equals
 * the shared selectedGenre state. A click runs a GenreSelectAction built from that genre and
 * state.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.example.ui.theme.AppColors

class MovieBoxGenreChipItem(
    private val items: List<String>,
    private val appColors: AppColors,
    private val selectedGenre: MutableState<String>
) {
    @OptIn(ExperimentalMaterial3Api::class)
@Composable
operator fun LazyItemScope.invoke(index: Int) {
        // The index must fall within items, or the lookup throws.
        val genre = items[index]
        // Selection is plain string equality, so duplicate genre names in items would all show as
        // selected together.
        val selected = selectedGenre.value == genre
        FilterChip(
            selected = selected,
            onClick = remember(genre) {
                GenreSelectAction(
                    genre = genre,
                    selectedGenre = selectedGenre
                )
            },
            label = {
                GenreChipLabel(genre = genre)
            },
            shape = RoundedCornerShape(10.dp),
            colors = FilterChipDefaults.filterChipColors(
                containerColor = appColors.cardBgSecondary,
                labelColor = appColors.textSecondary,
                selectedContainerColor = Color(0xFFE50914),
                selectedLabelColor = Color.White
            ),
            border = null
        )
    }
}
