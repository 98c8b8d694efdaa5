package com.example.data

/**
 * Delivers an empty comments list to the callback.
 */
class SportsCommentsFallback(
    private val onResult: (List<SportsComment>) -> Unit
) {
    fun run() {
        onResult(emptyList())
    }
}
