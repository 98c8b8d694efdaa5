/*
 * Passes the query straight to InvidiousService.search and returns its list unchanged.
 */
package com.example.data

internal class SearchYouTubeResultsTask(
    private val query: String
) {
    suspend operator fun invoke(): List<PlayTubeVideo> {
        return InvidiousService.search(query)
    }
}
