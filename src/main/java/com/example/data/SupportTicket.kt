/*
 * Holds one support ticket's text fields, with imageUrl as the only optional value, defaulting to
 * null.
 */
package com.example.data

data class SupportTicket(
    val id: String,
    val subject: String,
    val category: String,
    val description: String,
    val date: String,
    val status: String,
    val imageUrl: String? = null
)
