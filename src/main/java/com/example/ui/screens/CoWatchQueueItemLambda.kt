/*
 * Renders one co-watch queue entry as a row, with the title and a details line on the left and the
 * upvote and play buttons on the right. The item and both callbacks are fixed at construction.
 * Content is a ColumnScope extension, so it can only be called inside a Column. Button clicks go
 * through small action objects that are remembered per callback and item, so they are rebuilt only
 * when either of those changes.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class CoWatchQueueItemLambda(
    private val queueItem: CoWatchQueueItem,
    private val onUpvote: (String) -> Unit,
    private val onPlayItem: (CoWatchQueueItem) -> Unit,
) {
    @Composable
    fun ColumnScope.Content() {
        Row(
            modifier = Modifier.padding(10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // weight(1f) lets the text column take only the space left after the buttons, so long
            // titles do not push the buttons off the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = queueItem.title,
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    fontSize = 13.sp
                )
                // Values are interpolated as they are, so an empty field still leaves its bullet
                // separator in place.
                Text(
                    text = "${queueItem.mediaType} • ${queueItem.duration} • Added by ${queueItem.addedBy}",
                    color = Color.Gray,
                    fontSize = 10.sp
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Upvote button
                Button(
                    onClick = remember(onUpvote, queueItem) { CoWatchUpvoteAction(onUpvote, queueItem) },
                    modifier = Modifier.height(26.dp),
                    shape = RoundedCornerShape(6.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.White.copy(alpha = 0.08f)
                    ),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp)
                ) {
                    // The label object is built from the item and then invoked with this button's
                    // content scope as its argument.
                    CoWatchUpvoteLabel(queueItem)(this)
                }

                // Play Button
                Button(
                    onClick = remember(onPlayItem, queueItem) { CoWatchPlayAction(onPlayItem, queueItem) },
                    modifier = Modifier.height(26.dp),
                    shape = RoundedCornerShape(6.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFFFF0055)
                    ),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp)
                ) {
                    // The label is fixed text; the click goes to the remembered CoWatchPlayAction
                    // above, which is rebuilt only when onPlayItem or queueItem changes.
                    Text("Play", color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }

}
