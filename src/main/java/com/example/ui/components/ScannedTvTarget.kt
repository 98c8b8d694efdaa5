package com.example.ui.components

/**
 * Only raw and code are required; ip defaults to empty, port to 8999.
 */
data class ScannedTvTarget(
    val raw: String,
    val code: String,
    val ip: String = "",
    val port: Int = 8999,
    val tvName: String = "SwapnoFlix Android TV 4K",
)
