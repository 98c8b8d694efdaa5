/*
 * Renders one selectable category chip in a lazy list. The label comes from items by index and is
 * compared with the shared selected-category state to decide its styling. Tapping runs a
 * remembered CategorySelectAction bound to that category, which writes the same state.
 * FilterChipLabel draws the text inside the chip.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.example.ui.theme.AppColors

internal class BadgeCategoryItem(
    private val items: List<String>,
    private val isDark: Boolean,
    private val appColors: AppColors,
    private val selectedCatState: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws here, so callers must pass positions within the list.
        val cat = items[index]
        val isSelected = badgesShowcaseSelectedCategory(selectedCatState) == cat
        // The click handler is rebuilt only when the category changes
        val onClick = remember(cat) { CategorySelectAction(cat, selectedCatState) }
        // Selection takes precedence over theme. Unselected dark chips use fixed colors, while
        // unselected light chips take theme colors from appColors.
        Surface(
            modifier = Modifier.clickable(onClick = onClick),
            shape = RoundedCornerShape(14.dp),
            color = if (isSelected) Color(0xFF3B82F6) else if (!isDark) appColors.cardBgSecondary else Color(0xFF11141C),
            border = BorderStroke(
                1.dp,
                if (isSelected) Color(0xFF60A5FA) else if (!isDark) appColors.border else Color(0xFF262A34)
            ),
            content = { FilterChipLabel(isSelected, appColors, cat)() }
        )
    }
}
