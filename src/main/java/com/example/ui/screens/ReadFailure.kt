/*
 * Clears the upload flag and toasts a Bengali or English read-failure message when no bytes were
 * obtained.
 */
package com.example.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal fun showReadFailure(context: Context, isBn: Boolean, uploadProgress: MutableState<Boolean>) {
    uploadProgress.value = false
    Toast.makeText(context, if (isBn) "ইমেজ ডাটা পড়তে ব্যর্থ হয়েছে" else "Failed to read image data", Toast.LENGTH_SHORT).show()
}
