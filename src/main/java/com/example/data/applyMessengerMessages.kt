/*
 * Stores a friend's remote chat messages in the per-friend map, replacing that friend's previous
 * list.
 */
package com.example.data

fun applyMessengerMessages(
    viewModel: StreamingViewModel,
    friendId: String,
    remoteList: List<ChatMessage>
) {
    viewModel._messengerMessages.value = viewModel._messengerMessages.value + (friendId to remoteList)
}
