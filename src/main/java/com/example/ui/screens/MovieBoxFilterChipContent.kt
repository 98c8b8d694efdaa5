/*
 * Renders one filter chip of a lazy list, chosen by index. A chip counts as selected when its
 * label equals the shared selectedFilterChip state, and that choice sets its fill, border, text
 * colour and font weight. A click runs a SelectFilterChipAction built from the chip label, the
 * view model and the shared selection, search and URL states. Other composables that read those
 * same MutableState objects therefore see the change.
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.StreamingViewModel
import com.example.ui.theme.AppColors

internal class MovieBoxFilterChipContent(
    private val items: List<String>,
    private val appColors: com.example.ui.theme.AppColors,
    private val viewModel: StreamingViewModel,
    private val selectedFilterChip: MutableState<String>,
    private val isSearchActive: MutableState<Boolean>,
    private val searchQueryInput: MutableState<String>,
    private val vpsUrlInput: MutableState<String>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val chip = items[index]
        // This is an exact string match. If the state holds a label that is not in items, no chip
        // is highlighted.
        val isSelected = selectedFilterChip.value == chip
        val containerColor = if (isSelected) appColors.accent else appColors.cardBgSecondary
        // An unselected chip uses the theme border colour at half opacity, for example alpha 0.5
        // applied to the border colour.
        val borderColor = if (isSelected) appColors.accent else appColors.border.copy(alpha = 0.5f)
        // The action is keyed on the chip label and the view model, so it is rebuilt only when one
        // of them changes. The state holders are passed as the same objects every time.
        val onClick = remember(chip, viewModel) {
            SelectFilterChipAction(
                chip = chip,
                viewModel = viewModel,
                selectedFilterChip = selectedFilterChip,
                isSearchActive = isSearchActive,
                searchQueryInput = searchQueryInput,
                vpsUrlInput = vpsUrlInput,
            )
        }
        // The whole rounded surface is the click target, not only the text.
        Surface(
            modifier = Modifier.clickable(onClick = onClick),
            shape = RoundedCornerShape(20.dp),
            color = containerColor,
            border = BorderStroke(1.dp, borderColor),
        ) {
            Text(
                text = chip,
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                color = if (isSelected) Color.White else appColors.textPrimary,
                fontSize = 13.sp,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
            )
        }
    }
}
