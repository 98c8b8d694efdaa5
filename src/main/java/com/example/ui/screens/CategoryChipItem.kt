/*
 * Draws one chip of a category row inside a lazy list, built from the category list, theme colors,
 * view model and the selected-category state held by the class. Because selected.value is read
 * during composition, the chip's highlight follows changes to that state. A click passes the
 * chip's label to the view model's selectShortsCategory.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.StreamingViewModel
import com.example.ui.theme.AppColors

/**
 * Item content for the category chip row. Pressing a chip selects its
 * category in the view model; the chip matching the current selection
 * is highlighted.
 */
internal class CategoryChipItem(
    private val items: List<String>,
    private val appColors: AppColors,
    private val viewModel: StreamingViewModel,
    private val selected: State<String>
) {
    /**
     * As an operator extension on LazyItemScope, an instance can be called as item content with an
     * index, which must be within items or the lookup throws.
     */
    @Composable
    operator fun LazyItemScope.invoke(i: Int) {
        // For example, selected "popular" or "" highlights "All" through the alias branch, while
        // selected "DRAMA" highlights "Drama" through the case-insensitive match.
        val category = items[i]
        // "Popular" and blank are aliases of the default "All" chip.
        val isSelected = (selected.value.equals(category, ignoreCase = true) ||
            ((selected.value.equals("Popular", ignoreCase = true) ||
                selected.value.isBlank()) &&
                category.equals("All", ignoreCase = true)))
        // Clip comes before background so the fill is rounded. Clickable comes before padding so
        // the padded area also takes taps.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(16.dp))
                .background(if (isSelected) Color(0xFFE50914) else appColors.cardBgSecondary)
                .border(
                    BorderStroke(1.dp, if (isSelected) Color(0xFFE50914) else appColors.border),
                    RoundedCornerShape(16.dp)
                )
                .clickable { viewModel.selectShortsCategory(category) }
                .padding(horizontal = 14.dp, vertical = 6.dp),
            contentAlignment = androidx.compose.ui.Alignment.TopStart
        ) {
            // Selected chips use white bold text, and the others use medium-weight secondary text.
            Text(
                category,
                color = if (isSelected) Color.White else appColors.textSecondary,
                fontSize = 12.5.sp,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
            )
        }
    }
}
