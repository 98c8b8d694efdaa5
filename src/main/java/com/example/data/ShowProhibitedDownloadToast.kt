/*
 * Shows a long toast through the application context, telling the user that adult content cannot
 * be downloaded.
 */
package com.example.data

import android.widget.Toast

suspend fun StreamingViewModel.showProhibitedDownloadToast() {
        Toast.makeText(
            getApplication<android.app.Application>(),
            "🚫 Prohibited: Adult content cannot be downloaded.",
            Toast.LENGTH_LONG
        ).show()
    }
