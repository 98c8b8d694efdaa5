/*
 * Supplies the foreground of a swipeable PlayTube download row. It is a full-width card with 12 dp
 * rounded corners and the theme's card background, wrapped around the shared download card
 * content. The factory returns a composable lambda, so a swipe container can take it as its
 * content slot.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.data.PlayTubeDownload
import com.example.data.StreamingViewModel
import com.example.ui.theme.AppColors

@Composable
private fun RowScope.DownloadSwipeContent(
	appColors: AppColors,
	viewModel: StreamingViewModel,
	download: PlayTubeDownload
) {
	Card(
		modifier = Modifier.fillMaxWidth(),
		shape = RoundedCornerShape(12.dp),
		colors = CardDefaults.cardColors(containerColor = appColors.cardBg)
	) {
		// Everything the card displays, and any use of the view model, is left to this composable.
		DownloadCardContent(
			appColors = appColors,
			viewModel = viewModel,
			download = download
		)
	}
}

/** The content of a swipeable PlayTube row of the Downloads & History hub. */
internal fun downloadSwipeContent(appColors: AppColors, viewModel: StreamingViewModel, download: PlayTubeDownload): @Composable RowScope.() -> Unit =
	{ DownloadSwipeContent(appColors, viewModel, download) }
