/*
 * Models one ticket message for kotlinx serialization; fields with defaults may be absent when
 * decoding.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * Property names serve as the serialized keys.
 */
@Serializable
data class SupabaseSupportMessage(
    val id: String? = null,
    val ticket_id: String,
    val sender_id: String? = null,
    val message: String,
    val is_staff: Boolean = false,
    val created_at: String? = null
)
