/*
 * Builds one download row in a lazy list. It looks up the download by index, wraps play, delete
 * and pause/resume handlers around it, and passes them to the row composable.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.data.PlayTubeDownload
import com.example.data.StreamingViewModel

class DownloadsListItem(
	 private val items: List<PlayTubeDownload>,
	 private val viewModel: StreamingViewModel,
	 private val context: android.content.Context,
	 private val showDownloadsDialog: androidx.compose.runtime.MutableState<Boolean>
) {
	 @Composable fun invoke(
		 conf: LazyItemScope,
		 idx: Int
	) {
		 val download = items[idx]
		 // Each handler is remembered with its inputs as keys, so a new instance is built only
		 // when the download or the view model changes.
		 val onPlay = remember(viewModel, download) {
		   PlayDownloadAction(viewModel, download, showDownloadsDialog)
		 }
		 val onDelete = remember(viewModel, download, context) {
		   DeleteDownloadAction(viewModel, download, context, false)
		 }
		 val onPauseResume = remember(download, viewModel) {
		   PauseResumeDownloadAction(download, viewModel)
		 }
		
		 DownloadFileRow(
		   download = download,
		   onPlay = onPlay,
		   onDelete = onDelete,
		   onPauseResume = onPauseResume
		 )
		}
	}
