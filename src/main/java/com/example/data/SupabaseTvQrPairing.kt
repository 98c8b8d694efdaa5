/*
 * Holds one TV QR pairing record as a serializable data class whose snake_case property names
 * serve as the serialized field names.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * Only profile_id, code and expires_at have no defaults, so decoding requires them; an absent
 * status decodes as "pending".
 */
@Serializable
data class SupabaseTvQrPairing(
    val id: String? = null,
    val profile_id: String,
    val code: String,
    val qr_image_url: String? = null,
    val pairing_url: String? = null,
    val device_name: String? = null,
    val status: String = "pending",
    val expires_at: String,
    val paired_profile_id: String? = null,
    val linked_at: String? = null,
    val created_at: String? = null,
    val updated_at: String? = null
)
