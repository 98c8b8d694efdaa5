/*
 * Adds one chip per day-range string to a lazy list, highlighting the chip whose text equals the
 * selected range and writing a chip's text into that shared state when tapped. Each chip's look is
 * recomputed from the state on recomposition, so the highlight follows the latest tap.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Selectable chips for the day ranges; tapping a chip selects its range
fun LazyListScope.dayChipItems(
    dayRanges: List<String>,
    selectedDayRange: MutableState<String>,
    themeCardBg: Color,
    themeBorder: Color,
    themeTextSecondary: Color,
) {
    // The content type wraps DayChipsNestedDefaultItemKey, which maps every item to null, so all
    // chips share one content type. With no key given, items are identified by position.
    items(
        count = dayRanges.size,
        contentType = DayChipsNestedContentType(DayChipsNestedDefaultItemKey, dayRanges)
    ) { index ->
        val opt = dayRanges[index]
        // Selection compares strings, so duplicate entries in dayRanges would all highlight
        // together.
        val isSel = selectedDayRange.value == opt
        Surface(
            modifier = Modifier.clickable { selectedDayRange.value = opt },
            shape = RoundedCornerShape(14.dp),
            color = if (isSel) Color(0xFF78C21B) else themeCardBg,
            border = BorderStroke(1.dp, if (isSel) Color(0xFF78C21B) else themeBorder)
        ) {
            // Label color and weight switch with selection so the text contrasts with the accent
            // fill.
            Text(
                text = opt,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.Bold,
                color = if (isSel) Color(0xFF052E16) else themeTextSecondary
            )
        }
    }
}
