/*
 * Draws one season tab in a lazy list. It looks up the season number by index and highlights the
 * tab when that number matches the shared selected-season state. Tapping writes the season into
 * that state, which recomposes every tab reading it.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.AppColors

internal class MovieBoxDetailSeasonItem(
    private val items: List<Int>,
    private val appColors: AppColors,
    private val selectedSeasonTab: MutableState<Int>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, and the label shows the stored season, not the index:
        // items [1, 3] at index 1 shows "Season 3".
        val season = items[index]
        val isSelected = selectedSeasonTab.value == season
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .background(if (isSelected) appColors.accent else appColors.border.copy(alpha = 0.2f))
                .clickable { selectedSeasonTab.value = season }
                .padding(horizontal = 14.dp, vertical = 6.dp)
        ) {
            Text(
                text = "Season $season",
                color = if (isSelected) Color.White else appColors.textPrimary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
