/*
 * Passes true to the callback only when the response is non-null.
 */
package com.example.data

import org.json.JSONObject

internal suspend fun StreamingViewModel.reportSportsCommentResult(onResult: (Boolean) -> Unit, res: JSONObject?) {
    onResult(res != null)
}
