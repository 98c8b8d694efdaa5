/*
 * Serializable record of a titled section, defaulting to priority 1 and active.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * When decoding, a missing subtitle, priority or is_active takes its default.
 */
@Serializable
data class SupabaseHomePrioritySection(
    val id: String,
    val title: String,
    val subtitle: String? = null,
    val priority: Int = 1,
    val is_active: Boolean = true
)
