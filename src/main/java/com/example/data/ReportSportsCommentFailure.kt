/*
 * Passes false to the callback to report a failed sports comment.
 */
package com.example.data

internal suspend fun StreamingViewModel.reportSportsCommentFailure(onResult: (Boolean) -> Unit) {
    onResult(false)
}
