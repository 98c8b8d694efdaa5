/*
 * Binds one channel to the selection callback so it can serve as a no-argument click handler.
 */
package com.example.ui.screens

import com.example.data.LiveChannel

internal class ChannelSelectAction(
    private val onSelectChannel: (LiveChannel) -> Unit,
    private val ch: LiveChannel
) : Function0<Unit> {
    override fun invoke() {
        onSelectChannel(ch)
    }
}
