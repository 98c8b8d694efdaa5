/*
 * Draws one class-level filter chip, picked by index. It uses theme colors unless its level
 * matches the shared class filter. Clicking writes both shared states, so every chip that reads
 * them redraws with the new selection.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class FilterChipItem(
    private val items: List<Int>,
    private val themeCardBg: Color,
    private val themeBorder: Color,
    private val selectedClassFilter: MutableState<Int>,
    private val selectedMaterialSubject: MutableState<String>,
    private val themeTextSecondary: Color
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, idx: Int) {
        val level = items[idx]
        // Selection is by equality with the stored level, so duplicate levels in the list would
        // all show as selected together.
        val isSelected = selectedClassFilter.value == level
        // Selected chips use the accent fill and border instead of the theme colors
        Surface(
            modifier = Modifier.clickable {
                selectedClassFilter.value = level
                // Switching class resets the subject to "All", so a subject picked under the
                // previous class is not kept.
                selectedMaterialSubject.value = "All"
            },
            shape = RoundedCornerShape(20.dp),
            color = if (isSelected) Color(0xFF2563EB) else themeCardBg,
            border = BorderStroke(1.dp, if (isSelected) Color(0xFF3B82F6) else themeBorder)
        ) {
            Text(
                text = level.toString(),
                color = if (isSelected) Color.White else themeTextSecondary
            )
        }
    }
}
