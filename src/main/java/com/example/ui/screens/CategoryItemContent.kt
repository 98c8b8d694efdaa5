/*
 * Renders one selectable category chip in a lazy list. invoke looks up the category string at the
 * given index and compares it with the shared selectedCategory state to choose the chip's colors.
 * A tap writes that category into the state, so every chip reading it recomposes with the new
 * selection.
 */
package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.example.ui.theme.AppColors

// Category chip shown for each entry of the category list; tapping it selects the category.
class CategoryItemContent(
    val items: List<String>,
    val appColors: AppColors,
    val selectedCategory: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // items[index] throws if index is out of range, so the list's item count must match
        // items.size.
        val category = items[index]
        val isSelected = category == selectedCategory.value
        val clipped = Modifier.clip(RoundedCornerShape(14.dp))
        // Keying remember on category reuses the same click lambda across recompositions for one
        // category; a different category at this index gets a new lambda.
        val onClick = remember(category) { { selectedCategory.value = category } }
        Surface(
            modifier = clipped.clickable(onClick = onClick),
            shape = RoundedCornerShape(14.dp),
            color = if (isSelected) appColors.primary else appColors.cardBgSecondary
        ) {
            Text(
                text = category,
                color = if (isSelected) Color.White else appColors.textMuted,
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp)
            )
        }
    }
}
