/*
 * Renders one category chip in a lazy list. It reads the label at the given index and compares it
 * with the shared filter state. A click writes that label back into the state. A selected chip
 * gets a fixed highlight fill and border with white text, and the others use the theme colors
 * passed in.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

private class LearnScreenCategoryItemContent(
    private val items: List<String>,
    private val themeCardBg: Color,
    private val themeBorder: Color,
    private val activeCategoryFilter: MutableState<String>,
    private val themeTextSecondary: Color
) {
    @Composable
    operator fun invoke(item: LazyItemScope, index: Int) {
        val cat = items[index]
        // The comparison ignores case, so a filter of "math" selects the chip "Math". If two
        // labels differ only in case, both show as selected.
        val isSelected = activeCategoryFilter.value.equals(cat, ignoreCase = true)

        // The click lambda is remembered per label, so recomposition reuses it until the label at
        // this index changes.
        Surface(
            modifier = Modifier.clickable(onClick = remember(cat) { { activeCategoryFilter.value = cat } }),
            shape = RoundedCornerShape(20.dp),
            color = if (isSelected) Color(0xFFE50914) else themeCardBg,
            border = BorderStroke(1.dp, if (isSelected) Color(0xFFE50914) else themeBorder)
        ) {
            Text(
                text = cat,
                color = if (isSelected) Color.White else themeTextSecondary,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
            )
        }
    }
}
