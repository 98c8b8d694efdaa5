/*
 * Locally created non-ended rooms come first, so distinctBy keeps them over curated rooms sharing
 * an id.
 */
package com.example.data

internal suspend fun StreamingViewModel.mergeCoWatchRooms(curated: List<CoWatchRoom>) {
    val localCreated = _coWatchRooms.value.filter { it.creatorUid == getEffectiveUserId() && it.status != "ENDED" }
    val allRooms = (localCreated + curated).distinctBy { it.id }
    _coWatchRooms.value = allRooms
}
