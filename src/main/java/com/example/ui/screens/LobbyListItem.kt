/*
 * Draws the chat message at a given list index as a rounded bubble with an optional timestamp
 * below it. Whether the message is the user's own picks its side, its tail corner, its fill and
 * its text colour. The index goes straight into the list held from construction, so it must be in
 * range.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.ChatMessage
import com.example.data.StreamingViewModel
import com.example.ui.theme.AppColors

class LobbyListItem(
    private val items: List<ChatMessage>,
    private val viewModel: StreamingViewModel,
    private val appColors: AppColors
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val msg = items[index]
        // A message is the local user's when its loader found the signed-in user as its sender.
        val isMe = msg.isSenderUser
                
        // Full width lets the alignment put own messages and their timestamp at the end edge and
        // others at the start; the 4dp bottom corner on that same side forms the tail.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = if (isMe) Alignment.End else Alignment.Start
        ) {
            // Message Bubble
            Box(
                modifier = Modifier
                    .widthIn(max = 280.dp)
                    .clip(
                        RoundedCornerShape(
                            topStart = 16.dp,
                            topEnd = 16.dp,
                            bottomStart = if (isMe) 16.dp else 4.dp,
                            bottomEnd = if (isMe) 4.dp else 16.dp
                        )
                    )
                    .background(
                        if (isMe) {
                            // Own messages get a left-to-right gradient from the theme's primary
                            // colour to a fixed colour.
                            Brush.horizontalGradient(
                                colors = listOf(appColors.primary, Color(0xFFFF5E62))
                            )
                        } else {
                            // Other messages use the theme surface variant with alpha set to 0.85,
                            // since the first argument of Color.copy is alpha.
                            SolidColor(
                                appColors.surfaceVariant.copy(0.85f)
                            )
                        }
                    )
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // Text is white on the gradient and the theme's primary text colour on the muted
                // fill.
                Text(
                    text = msg.text,
                    color = if (isMe) Color.White else appColors.textPrimary,
                    fontSize = 13.sp
                )
            }

            // Timestamp below bubble
            if (msg.time.isNotBlank()) {
                // Empty or whitespace-only times add no line, so no gap appears under the bubble.
                Text(
                    text = msg.time,
                    color = appColors.textMuted,
                    fontSize = 9.sp,
                    modifier = Modifier.padding(start = 4.dp, top = 2.dp, end = 4.dp)
                )
            }
        }
    }
}
