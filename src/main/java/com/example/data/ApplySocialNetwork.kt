/*
 * Writes already-fetched friends, requests and profile suggestions into the view model's state,
 * running on the main dispatcher.
 */
package com.example.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun applySocialNetwork(
    model: StreamingViewModel,
    friends: List<DbProfile>,
    relations: List<SupabaseFriendship>,
    requests: List<DbProfile>,
    allProfiles: List<DbProfile>,
    myId: String
) = withContext(Dispatchers.Main) {
    // An empty fetch (no friends and no relations) leaves the previous friends list in place.
    if (friends.isNotEmpty() || relations.isNotEmpty()) {
        model._friendsList.value = friends
    }
    model._friendRequests.value = requests
    // Suggestions are seeded only once; later calls keep the existing list.
    if (model._allProfilesSearch.value.isEmpty()) {
        model._allProfilesSearch.value = allProfiles.filter { it.id != myId }.take(20)
    }
}
