/*
 * Holds one serializable program row; property names are the serialized keys, and missing optional
 * keys take their defaults.
 */
package com.example.data

import kotlinx.serialization.Serializable

@Serializable
data class SupabaseEpgProgram(
    val id: String,
    val channel_id: String,
    val title: String,
    val description: String? = null,
    val start_time: String,
    val end_time: String,
    val category: String? = null,
    val created_at: String? = null,
    val price_bdt: Int = 0
)
