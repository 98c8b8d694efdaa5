/*
 * Draws one row of the chat history list for the session at index. Tapping anywhere on the row
 * passes that session to onSelectSession. The row whose id matches the active session gets a
 * highlight background, a fixed accent icon tint, a primary-color bold title, and rename and
 * delete buttons.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.AiConversationSession
import com.example.ui.theme.AppColors

@Composable
fun LazyItemScope.ChatHistoryDrawerItem(
    items: List<AiConversationSession>,
    index: Int,
    activeSession: AiConversationSession?,
    activeRowBg: Color,
    onSelectSession: (AiConversationSession) -> Unit,
    mutedText: Color,
    appColors: AppColors,
    onRenameSession: (AiConversationSession) -> Unit,
    onDeleteSession: (AiConversationSession) -> Unit
) {
    // items[index] throws when index is outside the list, so the caller must pass an index within
    // items.
    val session = items[index]
    // Ids are compared rather than objects, so a different copy of the same session still counts
    // as active; a null activeSession leaves every row inactive.
    val isActive = session.id == activeSession?.id

    // clip comes before background so the highlight follows the rounded corners, and padding comes
    // after clickable so the padded area is also tappable.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(if (isActive) activeRowBg else Color.Transparent)
            .clickable { onSelectSession(session) }
            .padding(8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is decorative, so it has no content description.
        Icon(
            imageVector = Icons.Outlined.ChatBubbleOutline,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = (if (isActive) Color(0xFFE50914) else mutedText)
        )
        Spacer(modifier = Modifier.width(10.dp))
        // weight(1f) lets the title take the width left over, which keeps the action buttons at
        // the end; long titles stay on one line and end in an ellipsis.
        Text(
            text = session.title,
            modifier = Modifier.weight(1f),
            color = (if (isActive) appColors.textPrimary else mutedText),
            fontSize = 13.sp,
            fontWeight = (if (isActive) FontWeight.SemiBold else FontWeight.Normal),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // Only the active row shows the action buttons, so rename and delete always act on the
        // selected session.
        if (isActive) {
            IconButton(
                onClick = { onRenameSession(session) },
                modifier = Modifier.size(24.dp)
            ) {
                ChatHistoryRenameIcon(tint = mutedText)
            }
            IconButton(
                onClick = { onDeleteSession(session) },
                modifier = Modifier.size(24.dp)
            ) {
                ChatHistoryDeleteIcon()
            }
        }
    }
}
