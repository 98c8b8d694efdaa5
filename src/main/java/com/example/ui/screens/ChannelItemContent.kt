/*
 * Renders one channel card in a lazy list. invoke takes the channel at the index and compares ids
 * with currentChannel and secondaryChannel to pick the fill, border and text colors. Tapping the
 * card calls onSelectChannel. In multi-screen mode, rows other than the current one also show a
 * button that calls onSetSecondaryChannel.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.example.data.LiveChannel
import com.example.ui.theme.AppColors

// Channel card in the "more channels" list; the current channel and the secondary
// (multi-screen) channel get their own highlight.
class ChannelItemContent(
    val items: List<LiveChannel>,
    val currentChannel: LiveChannel,
    val secondaryChannel: LiveChannel?,
    val onSelectChannel: (LiveChannel) -> Unit,
    val appColors: AppColors,
    val isMultiScreen: Boolean,
    val onSetSecondaryChannel: (LiveChannel) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val channel = items[index]
        val isCurrent = channel.id == currentChannel.id
        // When secondaryChannel is null the left side is null, so isSecondary is false for every
        // row.
        val isSecondary = secondaryChannel?.id == channel.id
        val clipped = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
        // The lambda is rebuilt only when the callback or the channel changes.
        val onClick = remember(onSelectChannel, channel) { { onSelectChannel(channel) } }
        // The current check comes first, so a channel that is both current and secondary gets the
        // primary border. Only the current channel gets a tinted fill.
        Card(
            modifier = clipped.clickable(onClick = onClick),
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(
                containerColor = if (isCurrent) appColors.primary.copy(alpha = 0.15f) else appColors.cardBgSecondary
            ),
            border = BorderStroke(
                1.dp,
                if (isCurrent) appColors.primary
                else if (isSecondary) Color(0xFF00FFC4) else appColors.border
            )
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = channel.name,
                    color = if (isCurrent) appColors.primary else appColors.textMuted,
                    modifier = Modifier.weight(1f)
                )
                // The current channel never shows the button, so this row can't make it secondary.
                // The label reads "Secondary" once the channel already is.
                if (isMultiScreen && !isCurrent) {
                    TextButton(onClick = { onSetSecondaryChannel(channel) }) {
                        Text(if (isSecondary) "Secondary" else "Set secondary")
                    }
                }
            }
        }
    }
}
