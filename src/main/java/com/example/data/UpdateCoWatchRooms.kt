package com.example.data

import io.github.jan.supabase.auth.user.UserInfo

internal suspend fun StreamingViewModel.updateCoWatchRooms(mappedRooms: List<CoWatchRoom>, curated: List<CoWatchRoom>, currentUser: UserInfo) {
    val localCreated = _coWatchRooms.value.filter { local ->
        local.creatorUid == getEffectiveUserId() && local.status != "ENDED" &&
            mappedRooms.none { it.id == local.id && it.status == "ENDED" }
    }
    
    // Received rooms, leaving out the ended ones
    val validMappedRooms = mappedRooms.filter { it.status != "ENDED" }

    // distinctBy keeps the first copy of each id, so local rooms override server ones, which
    // override curated ones.
    val allRooms = (localCreated + validMappedRooms + curated).distinctBy { it.id }
    _coWatchRooms.value = allRooms

    // Sync the active room with its latest state, leaving it once it has ended
    _activeCoWatchRoom.value?.id?.let { activeId ->
        val updatedActive = mappedRooms.find { it.id == activeId }
        // An active room missing from this batch is left unchanged.
        if (updatedActive != null) {
            if (updatedActive.status == "ENDED") {
                _activeCoWatchRoom.value = null
                exitCoWatchActiveRoom(updatedActive, currentUser)
            } else {
                _activeCoWatchRoom.value = updatedActive
            }
        }
    }

    // Handle incoming inbound invite
    val myInbound = mappedRooms.find {
        // Only the first pending invite for this user is offered.
        it.status == "PENDING" && it.invitedUser.uid == currentUser.id
    }
    if (_activeCoWatchRoom.value == null) {
        _incomingCallRoom.value = myInbound
    } else {
        _incomingCallRoom.value = null // suppress if we are busy
    }
}
