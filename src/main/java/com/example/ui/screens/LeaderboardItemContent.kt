/*
 * Draws one leaderboard entry inside a lazy list. It looks up the user by index, picks a rank
 * color, and chooses card colors by whether this is the current user. It then hands the row's
 * contents to LeaderboardRowContent. The list, theme colors and dark flag are captured once, and
 * each call renders one index.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.data.LeaderboardUser
import com.example.ui.theme.AppColors

/**
 * Item content for the leaderboard LazyColumn: one card per user,
 * highlighted when it is the current user.
 */
internal class LeaderboardItemContent(
    private val items: List<Any?>,
    private val textMuted: Color,
    private val rowBg: Color,
    private val borderCol: Color,
    private val isDark: Boolean,
    private val appColors: AppColors,
    private val textPrimary: Color,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        idx: Int
    ) {
        // Every element must be a LeaderboardUser. Any other element makes this cast throw, and an
        // index outside the list throws as well.
        val user = items[idx] as LeaderboardUser
        val isCurrentUser = user.isCurrentUser

        // Ranks 1 to 3 get fixed colors. Every other rank, including 0 or negatives, falls back to
        // the muted text color.
        val rankColor = when (user.rank) {
            1 -> Color(0xFFD97706) // Gold
            2 -> Color(0xFF64748B) // Silver
            3 -> Color(0xFFB45309) // Bronze
            else -> textMuted
        }

        // The current user's card uses one red at 14% alpha for the background and at full opacity
        // for the border. All other cards use the theme row and border colors.
        Card(
            colors = CardDefaults.cardColors(
                containerColor = if (isCurrentUser) Color(0xFFE50914).copy(alpha = 0.14f) else rowBg,
            ),
            shape = RoundedCornerShape(10.dp),
            border = BorderStroke(1.dp, if (isCurrentUser) Color(0xFFE50914) else borderCol),
            modifier = Modifier.fillMaxWidth()
        ) {
            LeaderboardRowContent(rankColor, isDark, appColors, user, textPrimary, isCurrentUser, textMuted)
        }
    }
}
