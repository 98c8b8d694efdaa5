/*
 * Row content that shows the queue item's upvote count after an upward triangle, in bold 10sp
 * text.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class CoWatchUpvoteLabel(
    private val queueItem: CoWatchQueueItem,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // The count is read from the queue item each time this composes; the row scope is not
        // used.
        Text(
            "▲ ${queueItem.upvotes}",
            color = Color(0xFF00FFC4),
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
        )
    }


}
