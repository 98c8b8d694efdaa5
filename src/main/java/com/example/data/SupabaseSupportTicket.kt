/*
 * Describes one support ticket for kotlinx serialization, with property names used as the
 * serialized keys exactly as written.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from decoded input, so a ticket without a status decodes as
 * OPEN.
 */
@Serializable
data class SupabaseSupportTicket(
    val id: String,
    val profile_id: String? = null,
    val subject: String,
    val category: String,
    val description: String? = null,
    val status: String = "OPEN",
    val created_at: String? = null,
    val updated_at: String? = null,
    val image_url: String? = null
)
