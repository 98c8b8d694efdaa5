package com.example.ui.screens

/**
 * The cues of a WebVTT file: each "start --> end" timing line (cue settings after the end time ignored) with the text lines
 * under it, up to the next blank line. Blocks without a timing line (the header, NOTE, STYLE) give no cue.
 */
fun parseVttToCues(text: String): List<CourseSubtitleCue> =
    text.replace("\r\n", "\n").split(Regex("\n[ \t]*\n")).mapNotNull { block ->
        val lines = block.lines()
        val at = lines.indexOfFirst { "-->" in it }
        if (at < 0) return@mapNotNull null
        val times = lines[at].split("-->").map { vttTimeMs(it.trim().substringBefore(' ')) }
        val start = times[0] ?: return@mapNotNull null
        val end = times[1] ?: return@mapNotNull null
        CourseSubtitleCue(start, end, lines.drop(at + 1).joinToString("\n").trim())
    }

/** "hh:mm:ss.ttt" or "mm:ss.ttt" in milliseconds; null when it is not a time. */
private fun vttTimeMs(stamp: String): Long? {
    val parts = stamp.split(':')
    val seconds = parts.last().toDoubleOrNull() ?: return null
    val minutes = parts.dropLast(1).fold(0L) { acc, p -> acc * 60 + (p.toLongOrNull() ?: return null) }
    return minutes * 60_000 + Math.round(seconds * 1000)
}
