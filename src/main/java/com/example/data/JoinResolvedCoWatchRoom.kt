/*
 * Caches the resolved room first, replacing any same-id entry, joins it, then reports success.
 */
package com.example.data

fun StreamingViewModel.joinResolvedCoWatchRoom(resolvedRoom: CoWatchRoom, onResult: (Boolean, String) -> Unit) {
    _coWatchRooms.value = (listOf(resolvedRoom) + _coWatchRooms.value).distinctBy { it.id }
    joinExistingCoWatchRoom(resolvedRoom)
    onResult(true, "Joining '${resolvedRoom.roomName}'!")
}
