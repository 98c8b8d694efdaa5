/*
 * Renders a cast card for the name at a lazy list index and pairs it with the role at the same
 * position in roles.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.example.ui.theme.AppColors

class MovieDetailsCastItem(
    private val items: List<String>,
    private val roles: List<String>,
    private val appColors: AppColors,
    private val cardBg: Color,
    private val borderColor: Color
) {
    @Composable
operator fun LazyItemScope.invoke(index: Int) {
        val name = items[index]
        // roles may be shorter than items: with two roles, index 3 gets "Cast Member".
        val role = if (index in roles.indices) roles[index] else "Cast Member"
        CastMemberCard(name, role, null, appColors.isDark, cardBg, appColors.textPrimary, appColors.textMuted, borderColor)
    }
}
