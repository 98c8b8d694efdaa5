/*
 * Resolves a playable stream through the view model's gateway call, then publishes either the
 * response or a readable error message. The loading flag is cleared in the finally block, so
 * loading ends after a success, a null result or an exception.
 */
package com.example.data

import android.util.Log

suspend fun resolveMovieBoxStream(
    viewModel: StreamingViewModel,
    subjectId: String,
    effectiveUrl: String,
    se: Int,
    ep: Int,
    detailPath: String
) {
    try {
        // Fall back to the detail path when no subject id is known
        val primaryId = if (subjectId.isNotBlank()) subjectId else detailPath
        val response = viewModel.resolveGatewayStreamSources(primaryId, effectiveUrl, se, ep)
        if (response != null) {
            viewModel._movieBoxActiveStream.value = response
            Log.d("StreamingViewModel", "Loaded direct stream URL from gateway for $primaryId")
        } else {
            // A null response counts as no source yet, not as a failure.
            viewModel._movieBoxError.value = "No stream source available from the gateway yet."
        }
    } catch (e: Exception) {
        Log.e("StreamingViewModel", "Gateway stream error: ${e.message}", e)
        viewModel._movieBoxError.value = "Unable to resolve the stream: ${e.message ?: "gateway unavailable"}"
    } finally {
        viewModel._movieBoxIsLoading.value = false
    }
}
