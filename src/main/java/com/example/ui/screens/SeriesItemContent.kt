/*
 * Draws one series entry of a lazy list as a composable called with the item scope and an index.
 * The index picks the series from the shared list, and the row's click handler is a
 * PlaySeriesAction built from the view model, context, the isBn flag and the dialog state. The
 * trailing button runs removeFromMyListAction for the same series. Both handlers are wrapped in
 * remember, so recompositions reuse them until their keys change.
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
import androidx.compose.material.icons.filled.Tv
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
import com.example.data.Series
import com.example.data.StreamingViewModel
import com.example.ui.theme.AppColors

// Lazy list row for one series: clickable card with title, details and a trailing action button.
class SeriesItemContent(
    private val items: List<Series>,
    private val appColors: AppColors,
    private val viewModel: StreamingViewModel,
    private val context: Context,
    private val isBn: Boolean,
    private val showMyListDialogState: MutableState<Boolean>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws; the lazy list is expected to
        // pass only valid positions.
        val item = items[index]
        val rowModifier = Modifier
            .fillMaxWidth()
            .background(appColors.cardBgSecondary, RoundedCornerShape(8.dp))
        val onRowClick = remember(viewModel, item, context, isBn) {
            PlaySeriesAction(viewModel, item, context, isBn, showMyListDialogState)
        }
        // clickable comes before padding, so the whole background area, padding included, reacts
        // to taps.
        Row(
            modifier = rowModifier.clickable(onClick = onRowClick).padding(10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Default.Tv, null, tint = Color(0xFFA033FF))
            // weight(1f) gives the text column all width left after the icon and button, which
            // pushes the button to the row's end.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    item.title,
                    color = appColors.textPrimary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
                // Category "Drama" with seasonsCount 1 gives "Drama • 1 Seasons", since the label
                // is never changed for a single season.
                Text(
                    "${item.category} • ${item.seasonsCount} Seasons",
                    color = appColors.textMuted,
                    fontSize = 10.sp
                )
            }
            // Keyed only on the view model and the series, so the handler is rebuilt when either
            // changes.
            val onRemoveClick = remember(viewModel, item) { removeFromMyListAction(viewModel, item) }
            IconButton(onClick = onRemoveClick) {
                closeIcon()
            }
        }
    }
}
