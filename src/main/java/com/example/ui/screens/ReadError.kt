/*
 * Clears the upload flag and toasts the exception message with a Bengali or English prefix.
 */
package com.example.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal fun showReadError(context: Context, isBn: Boolean, e: Exception, uploadProgress: MutableState<Boolean>) {
    uploadProgress.value = false
    // A null message is concatenated as the text "null".
    Toast.makeText(context, (if (isBn) "ত্রুটি: " else "Error: ") + e.message, Toast.LENGTH_SHORT).show()
}
