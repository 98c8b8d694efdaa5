/*
 * Resumes a title from watch history: it toasts a resume message, hands the matching history entry
 * to WatchHistoryItemClick, then hides the history dialog.
 */
package com.example.ui.screens

import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.example.data.StreamingViewModel

class WatchHistoryPlayAction(
    private val context: android.content.Context,
    private val isBn: Boolean,
    private val title: String,
    private val viewModel: StreamingViewModel,
    private val showWatchHistoryDialogState: MutableState<Boolean>
) : Function0<Unit> {

    override fun invoke() {
        val msg = if (isBn) "$title আবার লোড হচ্ছে..." else "Resuming $title VOD stream..."
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        // The entry of this title resumes through the one resume path, WatchHistoryItemClick.
        viewModel.fullWatchHistoryList.value.find { it.title == title }?.let {
            // The lookup uses exact title equality and takes the first match, so with duplicate
            // titles the earliest entry wins; with no match, only the toast and dialog close
            // happen.
            WatchHistoryItemClick(it, viewModel, {}, context, mutableStateOf(viewModel.channelsList.value)).invoke()
        }
        // This runs whether or not a matching entry was found.
        showWatchHistoryDialogState.value = false
    }
}
