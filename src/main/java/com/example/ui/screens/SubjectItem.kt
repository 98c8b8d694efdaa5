/*
 * Renders one subject string from items as a clickable rounded surface, highlighted when it equals
 * selectedMaterialSubject. Selection is shared through that MutableState: reading it here makes
 * the item recompose when it changes. The remembered SelectMaterialSubject handler receives the
 * same state on each click. SubjectLabel draws the text and is told whether the item is selected.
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

class SubjectItem(
    private val items: List<String>,
    private val themeCardBg: Color,
    private val themeBorder: Color,
    private val selectedMaterialSubject: MutableState<String>,
    private val themeTextSecondary: Color
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val sub = items[index]
        // Selection is by string equality, so duplicate subject names in items would all show as
        // selected together.
        val isSelected = selectedMaterialSubject.value == sub
        val bgColor = if (isSelected) Color(0xFF10B981).copy(alpha = 0.2f) else themeCardBg
        val shape = RoundedCornerShape(16.dp)
        val alphaOrNull = 1.dp
        val borderColor = if (isSelected) Color(0xFF10B981) else themeBorder
        val colors = BorderStroke(alphaOrNull, borderColor)
        val click = remember(sub) {
            SelectMaterialSubject(sub, selectedMaterialSubject)
        }
        Surface(
            modifier = Modifier.clickable(onClick = click),
            shape = shape,
            color = bgColor,
            border = colors
        ) {
            SubjectLabel(isSelected, themeTextSecondary, sub)
        }
    }
}
