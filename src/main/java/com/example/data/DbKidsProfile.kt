package com.example.data

import kotlinx.serialization.Serializable

/** A row of kids_profiles: a child profile under the account of owner_user_id. */
@Serializable
data class DbKidsProfile(
    val id: String,
    val owner_user_id: String,
    val name: String,
    val age_category: String = "KIDS",
    val avatar_url: String? = null,
    val content_preferences: List<String> = emptyList(),
    val created_at: String? = null,
    val is_kids: Boolean = true
)
