package com.example.data

/** Channels added from a custom M3U list; Live TV falls back to them when the gateway catalogue cannot be loaded. */
object CustomM3uChannels {
    var allChannels: List<LiveChannel> = emptyList()
}
