/*
 * Describes one signed-in user for social presence lists, with every field defaulted.
 */
package com.example.data

data class SocialActiveUser(
    val uid: String = "",
    val email: String = "",
    val name: String = "",
    val provider: String = "Google",
    val loginTime: String = "",
    val isOnline: Boolean = true,
    val avatarColorHex: String = "#E50914"
)
