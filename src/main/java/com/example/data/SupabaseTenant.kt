/*
 * Holds one tenant record as a serializable data class, with defaults for every field after name.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * Serialized keys use the property names as written, so is_active and created_at keep their
 * snake_case form.
 */
@Serializable
data class SupabaseTenant(
    val id: String,
    val slug: String,
    val name: String,
    val domain: String? = null,
    val settings: String = "{}",
    val is_active: Boolean = true,
    val created_at: String? = null,
    val updated_at: String? = null
)
