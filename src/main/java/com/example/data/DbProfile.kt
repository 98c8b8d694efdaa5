/*
 * A kotlinx-serializable profile record carrying identity, display, preference, VIP and payment
 * fields; the snake_case property names serve directly as the serialized keys.
 */
package com.example.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class DbProfile(
    val id: String,
    val tenant_id: String? = null,
    val username: String? = null,
    val full_name: String? = null,
    val avatar_url: String? = null,
    val short_uid: String? = null,
    val theme_mode: String = "dark",
    @Transient val is_kids: Boolean = false,
    val age_category: String? = null,
    val content_preferences: List<String> = emptyList(),
    val locale: String = "en",
    val metadata: Map<String, String> = emptyMap(),
    val is_vip: Boolean? = false,
    val vip_plan: String? = null,
    val vip_expires_at: String? = null,
    val language_preference: String? = null,
    val payment_ref: String? = null,
    val payment_transaction_id: String? = null,
    val payment_amount: String? = null,
    val payment_status: String? = null,
    val payment_method: String? = null,
    val is_recurring: Boolean? = null
)
