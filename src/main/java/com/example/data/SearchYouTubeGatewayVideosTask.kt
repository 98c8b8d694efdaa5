/*
 * Asks the gateway's /api/playtube endpoint for videos matching the query and maps each JSON entry
 * to a PlayTubeVideo. Returns null when the response or its videos array is missing or empty, or
 * when any exception occurs, instead of an empty list.
 */
package com.example.data

internal class SearchYouTubeGatewayVideosTask(
    private val model: StreamingViewModel,
    private val query: String
) {
    suspend operator fun invoke(): List<PlayTubeVideo>? {
        return try {
            val root = model.requestGatewayJson("/api/playtube", mapOf("q" to query))
            val videos = root?.optJSONArray("videos")
            if (videos == null || videos.length() == 0) {
                null
            } else {
                val results = mutableListOf<PlayTubeVideo>()
                for (j in 0 until videos.length()) {
                    // getJSONObject throws if an entry is not an object; the catch below then
                    // discards the whole list and returns null.
                    val item = videos.getJSONObject(j)
                    // Missing text fields fall back to placeholder labels, the video URL falls
                    // back to a YouTube watch link built from the id, and channelAvatar reuses
                    // thumbnail_url.
                    results.add(
                        PlayTubeVideo(
                            id = item.optString("id"),
                            title = item.optString("title"),
                            channelName = item.optString("channel_name", "Creator"),
                            channelId = item.optString("channel_id", ""),
                            description = item.optString("description", ""),
                            viewCount = item.optString("view_count", "Popular"),
                            duration = item.optString("duration", "Video"),
                            uploadTime = item.optString("upload_time", "Recently"),
                            videoUrl = item.optString("video_url", "https://www.youtube.com/watch?v=${item.optString("id")}"),
                            category = item.optString("category", "YouTube"),
                            thumbnailUrl = item.optString("thumbnail_url"),
                            channelAvatar = item.optString("thumbnail_url")
                        )
                    )
                }
                results
            }
        } catch (e: Exception) {
            null
        }
    }
}
