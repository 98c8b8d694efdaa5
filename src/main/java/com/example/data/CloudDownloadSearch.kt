/*
 * Runs a gateway search for the query string and turns each returned JSON item into a
 * CloudDownloadItem. When an item's id is already a key in the view model's cloud downloads map,
 * the existing entry is reused; otherwise one is built from the JSON. Items without an id are
 * skipped, and the finished list leaves out anything the view model flags as adult content.
 */
package com.example.data

/**
 * Intent: Call search endpoint
 */
class CloudDownloadSearch(
    private val viewModel: StreamingViewModel,
    private val q: String
) {
    suspend fun run(): List<CloudDownloadItem> {
        val data = viewModel.requestGatewayJson("/api/external/search", mapOf("q" to q))
        val list = mutableListOf<CloudDownloadItem>()
        
        // A null response, or one without an items array, gives an empty list.
        data?.let { obj ->
            if (obj.has("items")) {
                val items = obj.getJSONArray("items")
                for (i in 0 until items.length()) {
                    val item = items.getJSONObject(i)
                    val tx = item.optString("id", "")
                    if (tx.isBlank()) continue
                    // A stored entry overrides all parsed fields. A new item's title falls back to
                    // post_title, then to "Unknown Title".
                    val mapped = viewModel._cloudDownloads.value[tx] ?: CloudDownloadItem(
                        id = tx,
                        title = item.optString("title", item.optString("post_title", "Unknown Title")),
                        postTitle = item.optString("post_title", ""),
                        type = item.optString("type", "movie"),
                        year = item.optString("year", ""),
                        releaseDate = item.optString("release_date", ""),
                        durationSeconds = item.optInt("duration_seconds", 0),
                        durationFormatted = item.optString("duration_formatted", ""),
                        posterUrl = item.optString("poster_url", ""),
                        genre = item.optString("genre", ""),
                        hasResource = item.optBoolean("has_resource", item.optBoolean("hasResource", true))
                    )
                    list.add(mapped)
                }
            }
        }
        // Only the title and genre are checked; the second argument is always empty.
        return list.filter { item ->
            !viewModel.isAdultContent(item.title, "", item.genre)
        }
    }

}
