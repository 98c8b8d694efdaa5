/*
 * Fetches a subtitle file over HttpURLConnection and hands the parsed cues back through a Ref
 * holder, which the caller reads after this returns.
 */
package com.example.ui.screens

import java.net.HttpURLConnection
import java.net.URL
import kotlin.jvm.internal.Ref
import kotlin.text.Charsets

// Downloads the subtitle file and stores the parsed cues only on a 2xx response.
suspend fun loadVttCues(vttUrl: String, cuesLoaded: Ref.ObjectRef<List<CourseSubtitleCue>>) {
    val url = URL(vttUrl)
    val conn = url.openConnection() as HttpURLConnection
    // Connecting may take up to 5 s and each read up to 8 s; a timeout throws out of this function
    // once finally has disconnected.
    conn.connectTimeout = 5000
    conn.readTimeout = 8000
    conn.setRequestProperty("User-Agent", "SwapnoFlix/2.0")

    try {
        // Reading responseCode sends the request; on any code outside 200..299 cuesLoaded keeps
        // whatever value it already held.
        val code = conn.responseCode
        if (code in 200..299) {
            val stream = conn.inputStream
            val text = stream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            cuesLoaded.element = parseVttToCues(text)
        } else {
            conn.errorStream?.close()
        }
    } finally {
        conn.disconnect()
    }
}
