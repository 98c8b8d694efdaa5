/*
 * Prepends an already created ticket to the cached list, or else creates one from the given
 * fields.
 */
package com.example.data

suspend fun StreamingViewModel.syncSupportTicketInSupabase(
    createdTicket: SupportTicket?,
    subject: String,
    category: String,
    desc: String,
    imageUrl: String?
) {
    if (createdTicket != null) {
        _supportTickets.value = listOf(createdTicket) + _supportTickets.value
    } else {
        createSupportTicket(subject, category, desc, imageUrl)
    }
}
