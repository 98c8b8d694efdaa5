/*
 * Draws one badge as a full-width card in a lazy list, styled by whether the badge is unlocked.
 * The badge's own hex color tints the icon background and the border when unlocked; locked badges
 * use fixed colors. badgeCardContent builds the card's inner layout from the resolved colors.
 */
package com.example.ui.screens

import android.graphics.Color as AndroidColor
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

import com.example.data.LearningBadge
import com.example.ui.theme.AppColors

internal class BadgeItemContent(
    private val items: List<LearningBadge>,
    private val isDark: Boolean,
    private val appColors: AppColors
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val badge = items[index]
        val isUnlocked = badge.isUnlocked

        // A blank hex falls back to a default string. Any parse failure, for example "not-a-color"
        // throwing IllegalArgumentException, yields a literal fallback color instead of crashing
        // the list.
        val badgeColor = try {
            val hex = badge.badgeColor.ifBlank { "#FFD700" }
            Color(AndroidColor.parseColor(hex))
        } catch (_: Exception) {
            Color(0xFFFFD700)
        }

        // Locked badges ignore their configured color entirely.
        val iconBgColor = if (isUnlocked) badgeColor else Color(0xFF6B7280)

        // Dark theme picks between two fixed container colors, and light theme picks between
        // appColors.cardBg and cardBgSecondary.
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(
                containerColor = if (isDark)
                    Color(if (isUnlocked) 0xFF1B202A else 0xFF121419)
                else
                    if (isUnlocked) appColors.cardBg else appColors.cardBgSecondary
            ),
            border = BorderStroke(
                1.dp,
                if (isUnlocked) {
                    // Half alpha keeps the border lighter than the icon background.
                    badgeColor.copy(alpha = 0.5f)
                } else {
                    if (isDark) Color(0xFF262A34) else appColors.border
                }
            ),
            content = badgeCardContent(iconBgColor, isUnlocked, isDark, appColors, badge)
        )
    }
}
