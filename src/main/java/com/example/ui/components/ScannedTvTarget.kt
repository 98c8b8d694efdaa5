/*
 * Holds a scanned TV's raw text, its parsed code and optional connection details.
 */
package com.example.ui.components

import com.example.data.TvDeviceLinkManager

data class ScannedTvTarget(
    val raw: String,
    val code: String,
    val ip: String = "",
    val port: Int = TvDeviceLinkManager.DEFAULT_PORT,
    val tvName: String = "SwapnoFlix Android TV 4K",
)
