/*
 * Holds one profile's identity, Compose display color, kids flag and content preferences;
 * avatarUrl defaults to null.
 */
package com.example.data

import androidx.compose.ui.graphics.Color

data class UserProfile(
    val id: String,
    val name: String,
    val iconColor: Color,
    val isKids: Boolean,
    val ageCategory: String,
    val contentPreference: String,
    val avatarUrl: String? = null
)
