/*
 * Fetches the gateway's sports home JSON and keeps the live_now entries whose status is not an
 * ended state. It then publishes them into a shared Compose state on the main thread. load does
 * blocking network I/O on whatever dispatcher its caller uses. Any failure, including a non-200
 * response, a missing live_now array or malformed JSON, leaves liveMatches unchanged. Only
 * cancellation is rethrown.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.StreamingViewModel
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal class LiveSportsFeedLoader(
    private val viewModel: StreamingViewModel,
    private val liveMatches: MutableState<List<SportsMatch>>
) {
    suspend fun load() {
        try {
            // Trailing slashes are trimmed so a base ending in '/' does not produce a double slash
            // before api.
            val base = viewModel.gatewayBaseUrl.trimEnd('/')
            val url = URL("$base/api/sports/home")
            val conn = url.openConnection() as HttpURLConnection
            try {
                conn.connectTimeout = 6000
                conn.readTimeout = 6000
                conn.requestMethod = "GET"
            val code = conn.responseCode
            if (code != 200) return
            val body = conn.inputStream.bufferedReader().use { it.readText() }
            val obj = JSONObject(body)
            val arr = obj.optJSONArray("live_now") ?: return
            val list = mutableListOf<SportsMatch>()
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                val m = parseSportsMatch(o)
                // The status is lowercased and trimmed before matching, so " FT " counts as ended.
                // Any status not in the list, including an empty one, is kept.
                val st = m.status.lowercase().trim()
                val isEnded = st in listOf("finished", "ended", "ft", "completed", "cancelled", "abandoned")
                if (!isEnded) {
                    list.add(m)
                }
            }
            // The list replaces the whole previous value in one assignment, so an empty live_now
            // array clears the shown matches.
            withContext(Dispatchers.Main) {
                liveMatches.value = list
            }
            } finally {
                conn.disconnect()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            // Silent fail
        }
    }
}
