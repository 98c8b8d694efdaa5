/*
 * Defines the two player option sheets, audio track and subtitles, each pairing a title with a
 * fixed list of option labels.
 */
package com.example.ui.screens

enum class PlayerOptionSheet(val title: String, val options: List<String>) {
    AUDIO(
        title = "Audio Track",
        options = listOf("English (Dolby 5.1)", "English Stereo", "Bangla Stereo", "Hindi Stereo")
    ),
    SUBTITLE(
        title = "Subtitles",
        options = listOf("Off", "English Outlined", "Bangla", "Hindi")
    )
}
