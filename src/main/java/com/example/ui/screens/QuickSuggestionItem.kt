/*
 * Returns a composable item-content lambda for a lazy list: given an index, it reads that
 * suggestion from items, draws it as a rounded chip with the supplied background and border, and a
 * tap passes the same string to onSelectPrompt. The caller must pass indices within items, since
 * items[index] throws otherwise, so the list's item count should equal items.size.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.AppColors

// Item content for the quick suggestion row: a clickable chip per suggested prompt.
internal fun QuickSuggestionItem(
    items: List<String>,
    chipBg: Color,
    chipBorder: Color,
    onSelectPrompt: (String) -> Unit,
    appColors: AppColors
): @Composable LazyItemScope.(Int) -> Unit = { index: Int ->
    val s = items[index]
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(14.dp))
            .background(chipBg)
            .border(1.dp, chipBorder, RoundedCornerShape(14.dp))
            .clickable { onSelectPrompt(s) }
            .padding(horizontal = 10.dp, vertical = 5.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The text colour comes from appColors, while the chip's fill and outline come from the
        // separate chipBg and chipBorder parameters.
        Text(
            s,
            color = appColors.textSecondary,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
