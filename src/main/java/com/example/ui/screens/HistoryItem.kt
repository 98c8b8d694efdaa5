/*
 * Draws one LearningHistoryRecord as a full-width, non-clickable card with a 12dp rounded border
 * in the theme colors. The class is itself a composable function of a lazy-item scope and an
 * index, so it can be handed straight to a lazy list. It looks up the record by index and leaves
 * all inner layout to HistoryContent, which gets three text colors.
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
import com.example.data.LearningHistoryRecord

class HistoryItem(
    private val items: List<LearningHistoryRecord>,
    private val themeCardBg: Color,
    private val themeBorder: Color,
    private val themeTextSecondary: Color,
    private val themeTextPrimary: Color,
    private val themeTextMuted: Color
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items; otherwise the list lookup throws.
        val record = items[index]
        val colors = CardDefaults.cardColors(
            containerColor = themeCardBg
        )
        val alphaOrNull = 1.dp
        val alphaOrNull2 = BorderStroke(alphaOrNull, themeBorder)
        val shape = RoundedCornerShape(12.dp)
        val modifier = Modifier.fillMaxWidth()
        Card(
            shape = shape,
            modifier = modifier,
            colors = colors,
            border = alphaOrNull2
        ) {
            HistoryContent(record, themeTextSecondary, themeTextPrimary, themeTextMuted)
        }
    }
}
