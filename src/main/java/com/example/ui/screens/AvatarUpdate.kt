/*
 * Calls the view model's image-or-URL update, and on failure retries through the bucket upload
 * with the same pid, filename and bytes. Both success paths close the avatar dialog and show the
 * same localized toast.
 */
package com.example.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.data.StreamingViewModel

// Saves the picked image as the avatar, falling back to a bucket upload when that fails
internal fun updateAvatarImage(
    viewModel: StreamingViewModel,
    bytes: ByteArray,
    filename: String,
    context: Context,
    isBn: Boolean,
    pid: String,
    uploadProgress: MutableState<Boolean>,
    showAvatarUrlDialog: MutableState<Boolean>
) {
    viewModel.updateAvatarImageOrUrl(bytes, filename) { success, _ ->
        uploadProgress.value = false
        if (success) {
            showAvatarUrlDialog.value = false
            Toast.makeText(context, if (isBn) "প্রোফাইল ছবি আপডেট করা হয়েছে!" else "Profile photo updated!", Toast.LENGTH_SHORT).show()
        } else {
            // The fallback callback's argument is never read, so the dialog closes and the toast
            // shows whatever it reports.
            viewModel.uploadAvatarToSupabaseBucket(pid, filename, bytes) { _ ->
                showAvatarUrlDialog.value = false
                Toast.makeText(context, if (isBn) "প্রোফাইল ছবি আপডেট করা হয়েছে!" else "Profile photo updated!", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
