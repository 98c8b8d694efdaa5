/*
 * Holds one admin notification record, decoded by kotlinx.serialization with every field optional.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * Missing keys decode to null, except is_read, which becomes false; an explicit null stays null.
 */
@Serializable
data class SupabaseAdminNotification(
    val id: String? = null,
    val title: String? = null,
    val message: String? = null,
    val category: String? = null,
    val created_at: String? = null,
    val is_read: Boolean? = false
)
