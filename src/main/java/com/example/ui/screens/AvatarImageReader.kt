/*
 * Reads every byte behind a content URI on the caller's dispatcher and builds a timestamped
 * filename. It then switches to the main thread to either pass the bytes to updateAvatarImage or
 * report the failure, since Toasts and Compose state are touched there.
 */
package com.example.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.example.data.StreamingViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun readAvatarImage(
    pid: String,
    context: Context,
    imageUri: Uri,
    viewModel: StreamingViewModel,
    isBn: Boolean,
    uploadProgress: MutableState<Boolean>,
    showAvatarUrlDialog: MutableState<Boolean>
) {
    // For example, pid "42" read at millisecond 1234 gives "avatar_42_1234.jpg".
    val filename = "avatar_" + pid + "_" + System.currentTimeMillis() + ".jpg"
    try {
        // openInputStream can return null, which leaves bytes null; use closes the stream even if
        // reading throws.
        val bytes = context.contentResolver.openInputStream(imageUri)?.use { inputStream ->
            inputStream.readBytes()
        }
        if (bytes != null) {
            withContext(Dispatchers.Main) {
                updateAvatarImage(viewModel, bytes, filename, context, isBn, pid, uploadProgress, showAvatarUrlDialog)
            }
        } else {
            withContext(Dispatchers.Main) {
                showReadFailure(context, isBn, uploadProgress)
            }
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            showReadError(context, isBn, e, uploadProgress)
        }
    }
}
