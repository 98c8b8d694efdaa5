/*
 * Replaces the whole support-ticket list state with the loaded tickets.
 */
package com.example.data

internal fun StreamingViewModel.publishSupportTickets(loadedTickets: List<SupportTicket>) {
    _supportTickets.value = loadedTickets
}
