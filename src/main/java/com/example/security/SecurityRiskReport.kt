/*
 * Carries the outcome of device and app integrity checks, with a risk score, threat list, nonce,
 * timestamp and signature hash.
 */
package com.example.security

data class SecurityRiskReport(
    val isCompromised: Boolean,
    val riskScore: Int,
    val detectedThreats: List<String>,
    val nonce: String,
    val timestamp: Long,
    val packageSignatureSha256: String,
    val isPackageValid: Boolean,
    val isSignatureValid: Boolean,
    val isDebuggerAttached: Boolean,
    val isHookingDetected: Boolean,
    val isRootDetected: Boolean
)
