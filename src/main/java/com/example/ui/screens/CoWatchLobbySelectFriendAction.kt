/*
 * A click action for the lobby's friend list.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.DbProfile

/** Makes the friend the active chat partner. */
internal class CoWatchLobbySelectFriendAction(
    private val friend: DbProfile,
    private val activeChatFriend: MutableState<DbProfile>,
) : () -> Unit {
    override fun invoke() {
        // Replaces the whole active-chat state with this profile, so every reader of
        // activeChatFriend switches to this friend.
        activeChatFriend.value = friend
    }
}
