/*
 * Host-transfer click handler: passes the participant's identity, or its sid when identity is
 * empty, then its name.
 */
package com.example.ui.screens

import com.example.data.LiveKitParticipant

internal class CoWatchTransferHostAction(
    private val participant: LiveKitParticipant,
    private val onTransferHost: (String, String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onTransferHost(participant.identity.ifEmpty { participant.sid }, participant.name)
    }
}
