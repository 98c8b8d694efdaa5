package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.StreamingViewModel
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

private suspend fun fetchSportsData(
    viewModel: StreamingViewModel,
    liveMatches: MutableState<List<SportsMatch>>,
    upcomingMatches: MutableState<List<SportsMatch>>,
    recentMatches: MutableState<List<SportsMatch>>,
    isLoading: MutableState<Boolean>
) {
    try {
        val baseUrl = viewModel.gatewayBaseUrl.trimEnd('/')
        val url = URL("$baseUrl/api/sports/home")
        val connection = url.openConnection() as HttpURLConnection
        // Connect and read each time out after 5 seconds. A timeout throws into the catch below.
        connection.connectTimeout = 5000
        connection.readTimeout = 5000
        connection.requestMethod = "GET"
        
        if (connection.responseCode == 200) {
            val responseString = connection.inputStream.bufferedReader().use { it.readText() }
            val json = JSONObject(responseString)
            
            val parsedLive = mutableListOf<SportsMatch>()
            // A missing or non-array key gives null here, which leaves that list empty rather than
            // failing.
            val liveArray = json.optJSONArray("live_now")
            if (liveArray != null) {
                for (i in 0 until liveArray.length()) {
                    // A non-object element throws, which abandons the whole fetch and keeps the
                    // previous lists.
                    parsedLive.add(parseSportsMatch(liveArray.getJSONObject(i)))
                }
            }
            
            val parsedUpcoming = mutableListOf<SportsMatch>()
            val upcomingArray = json.optJSONArray("upcoming")
            if (upcomingArray != null) {
                for (i in 0 until upcomingArray.length()) {
                    parsedUpcoming.add(parseSportsMatch(upcomingArray.getJSONObject(i)))
                }
            }
            
            val parsedRecent = mutableListOf<SportsMatch>()
            val recentArray = json.optJSONArray("recent")
            if (recentArray != null) {
                for (i in 0 until recentArray.length()) {
                    parsedRecent.add(parseSportsMatch(recentArray.getJSONObject(i)))
                }
            }
            
            // Highlights are appended to the recent list unless a recent match already covers their id
            val highlightsArray = json.optJSONArray("highlights")
            if (highlightsArray != null) {
                for (i in 0 until highlightsArray.length()) {
                    val hObj = highlightsArray.getJSONObject(i)
                    val hId: String = hObj.optString("id")
                    // The match is by substring, so any recent id containing the highlight id
                    // counts as covering it. Blank ids are skipped.
                    if (!hId.isBlank() && parsedRecent.none { it.id.contains(hId) }) {
                        parsedRecent.add(parseHighlightToMatch(hObj, baseUrl))
                    }
                }
            }
            
            // All lists are published together on the main thread, and loading ends only after
            // they are set.
            withContext(Dispatchers.Main) {
                liveMatches.value = parsedLive
                upcomingMatches.value = parsedUpcoming
                recentMatches.value = parsedRecent
                isLoading.value = false
            }
        } else {
            // On a non-200 status, only the spinner is cleared and earlier lists stay as they
            // were.
            withContext(Dispatchers.Main) { isLoading.value = false }
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) { isLoading.value = false }
    }
}
