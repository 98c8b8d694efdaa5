/*
 * Renders one lazy-list row for the movie at a given index in the list passed in. The row shows an
 * icon, the title in bold, and a muted line joining category and duration. Tapping anywhere on the
 * row runs a PlayMovieAction built from the view model, movie, context, isBn and showMyListDialog.
 * A trailing icon button runs a RemoveAction for the same movie. The class is a function object,
 * so an instance can serve directly as a lazy list's item-content lambda.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import com.example.data.StreamingViewModel
import com.example.ui.theme.AppColors

/**
 * Implements the composable (LazyItemScope, Int) function type, so it plugs in wherever a lazy
 * list expects an item body; every value the row shows comes from the constructor, none from the
 * scope.
 */
internal class ItemContent(
    private val items: List<com.example.data.Movie>,
    private val appColors: AppColors,
    private val viewModel: StreamingViewModel,
    private val context: Context,
    private val isBn: Boolean,
    private val showMyListDialog: MutableState<Boolean>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items; an out-of-range index throws here before any UI is
        // emitted.
        val movie = items[index]
        // The click handler is rebuilt only when the view model, movie, context or isBn change;
        // other recompositions reuse the same instance.
        val onClick = remember(viewModel, movie, context, isBn) { PlayMovieAction(viewModel, movie, context, isBn, showMyListDialog) }
        Row(
                modifier =
                        Modifier.fillMaxWidth()
                                .background(appColors.cardBgSecondary, RoundedCornerShape(8.dp))
                                .clickable(
                                        onClick = onClick
                                )
                                .padding(10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                    imageVector = Icons.Default.Movie,
                    contentDescription = null,
                    tint = Color(0xFFA033FF)
            )
            // weight(1f) gives this column all width left after the icon and button, which pushes
            // the button to the row's end.
            Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
            ) {
                Text(
                        text = movie.title,
                        color = appColors.textPrimary,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                )
                // A category of "Drama" and a duration of "2h 10m" display as "Drama • 2h 10m".
                Text(
                        text = "${movie.category} \u2022 ${movie.duration}",
                        color = appColors.textMuted,
                        fontSize = 10.sp
                )
            }
            // Keyed on the view model and movie only, so a row that is reused for a different
            // movie gets a fresh remove handler.
            val onRemove = remember(viewModel, movie) { RemoveAction(viewModel, movie) }
            IconButton(
                    onClick = onRemove,
                    content = IconButtonContent(appColors)
            )
        }
    }
}
