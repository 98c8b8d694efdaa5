/*
 * Holds admin sign-in rules: PIN/TOTP needs, attempt limit, lockout seconds.
 */
package com.example.data

data class AdminSecurityRequirements(
    val requiresPin: Boolean = true,
    val requiresTotp: Boolean = false,
    val maxAttempts: Int = 5,
    val lockoutSeconds: Int = 900
)
