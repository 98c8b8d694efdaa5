/*
 * Draws one rounded filter chip for each list index. Its style depends on whether its text equals
 * the current value in the shared filter state. Clicking a chip writes its text into that state,
 * and chips that read it recompose, so those whose text matches render as selected.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.AppColors

// Filter chip shown for each entry of the personalized videos filter row.
internal class PersonalizedVideosItemContent(
    private val items: List<String>,
    private val appColors: AppColors,
    private val selectedFilter: MutableState<String>
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // An index outside items throws. Duplicate strings in items would show as selected
        // together, since selection compares text only.
        val chip = items[index]
        val selected = selectedFilter.value == chip
        // Keyed on chip, so the action is rebuilt only when the text at this index changes. Writes
        // still reach the shared state.
        val onClick = remember(chip) { PersonalizedVideosChipClickAction(chip, selectedFilter) }
        // Clip comes before background and border so both follow the 16dp corners. Padding after
        // clickable keeps the whole chip tappable.
        Box(modifier = Modifier.clip(RoundedCornerShape(16.dp)).background(if (selected) appColors.primary else appColors.cardBgSecondary).border(BorderStroke(1.dp, if (selected) appColors.primary else appColors.border), RoundedCornerShape(16.dp)).clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 6.dp), contentAlignment = Alignment.Companion.TopStart) {
            Text(text = chip, color = if (selected) Color.White else Color(0xFFCCCCCC), fontSize = 11.sp, fontWeight = if (selected) FontWeight.Companion.Bold else FontWeight.Companion.Medium)
        }
    }
}
