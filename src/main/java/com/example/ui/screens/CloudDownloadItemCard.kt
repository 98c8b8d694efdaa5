/*
 * Draws one cloud download row of a lazy list: the row index selects an entry from the captured
 * list, which is shown in a full-width, 12dp-rounded card on the theme's card background.
 * CloudDownloadCardContent draws the body, receiving the same view model and shared player state.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.data.CloudDownloadItem
import com.example.data.Movie
import com.example.data.StreamingViewModel
import com.example.ui.theme.AppColors

class CloudDownloadItemCard(private val items: List<CloudDownloadItem>, private val appColors: AppColors, private val viewModel: StreamingViewModel, private val activeDownloadedMoviePlayer: MutableState<Movie?>) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items, so the lazy list's count must equal this list's size.
        val item = items[index]
        val modifier = Modifier.fillMaxWidth()
        val cardColors = CardDefaults.cardColors(containerColor = appColors.cardBg)
        Card(modifier = modifier, shape = RoundedCornerShape(12.dp), colors = cardColors) {
            CloudDownloadCardContent(item, appColors, viewModel, activeDownloadedMoviePlayer)
        }
    }
}
