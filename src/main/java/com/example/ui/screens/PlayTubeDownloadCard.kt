/*
 * Draws one PlayTubeDownload row of a lazy list: the row index picks an entry from the captured
 * list, shown in a full-width card with 12dp rounded corners and the theme's card background,
 * whose body PlayTubeDownloadCardContent draws with the view model.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.data.PlayTubeDownload
import com.example.data.StreamingViewModel
import com.example.ui.theme.AppColors

class PlayTubeDownloadCard(private val items: List<PlayTubeDownload>, private val appColors: AppColors, private val viewModel: StreamingViewModel) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Throws when index is outside items, so the list count must match its size.
        val item = items[index]
        val modifier = Modifier.fillMaxWidth()
        val cardColors = CardDefaults.cardColors(containerColor = appColors.cardBg)
        Card(modifier = modifier, shape = RoundedCornerShape(12.dp), colors = cardColors) {
            PlayTubeDownloadCardContent(item, appColors, viewModel)
        }
    }
}
