/*
 * Pairs an instance URL with custom and checking flags and a latency that defaults to -1.
 */
package com.example.data

data class InvidiousInstanceStatus(
    val url: String,
    val isCustom: Boolean = false,
    val latencyMs: Long = -1L,
    val isChecking: Boolean = false
)
