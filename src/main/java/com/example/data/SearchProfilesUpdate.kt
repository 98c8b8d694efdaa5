/*
 * Publishes an already filtered profile list to the profile search state.
 */
package com.example.data

suspend fun searchProfilesUpdate(model: StreamingViewModel, filtered: List<DbProfile>) {
    model._allProfilesSearch.value = filtered
}
