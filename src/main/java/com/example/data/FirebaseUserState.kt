/*
 * User details, with every field defaulted so it builds without arguments.
 */
package com.example.data

data class FirebaseUserState(
    val uid: String = "",
    val email: String = "",
    val displayName: String = "",
    val isGoogleSignIn: Boolean = false
)
