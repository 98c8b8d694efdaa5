/*
 * Passes a ready-made list of sports comments straight to the caller's callback.
 */
package com.example.data

internal suspend fun deliverSportsComments(
    onResult: (List<SportsComment>) -> Unit,
    list: List<SportsComment>
) {
    onResult(list)
}
