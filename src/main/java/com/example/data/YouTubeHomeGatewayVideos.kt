/*
 * Reads the gateway's playtube endpoint and maps each entry of its videos array to a
 * PlayTubeVideo, filling readable defaults for missing fields. A null response, a missing or empty
 * array, or any exception during parsing yields null instead of a list.
 */
package com.example.data

/**
 * Fetches videos from the gateway /api/playtube endpoint; returns null when there are none or on error.
 */
class YouTubeHomeGatewayVideos(private val viewModel: StreamingViewModel) {
    fun load(): List<PlayTubeVideo>? {
        try {
            val json = viewModel.requestGatewayJson("/api/playtube", emptyMap())
            val videosArray = json?.optJSONArray("videos")
            if (videosArray != null && videosArray.length() > 0) {
                val list = mutableListOf<PlayTubeVideo>()
                for (i in 0 until videosArray.length()) {
                    // getJSONObject throws on a non-object element, and the catch below then
                    // discards the whole list, not just that item.
                    val v = videosArray.getJSONObject(i)
                    // Without video_url, a YouTube watch link is built from the id. The thumbnail
                    // also serves as the channel avatar.
                    list.add(
                        PlayTubeVideo(
                            id = v.optString("id"),
                            title = v.optString("title"),
                            channelName = v.optString("channel_name", "Creator"),
                            channelId = v.optString("channel_id", ""),
                            description = v.optString("description", ""),
                            viewCount = v.optString("view_count", "Popular"),
                            duration = v.optString("duration", "Video"),
                            uploadTime = v.optString("upload_time", "Recently"),
                            videoUrl = v.optString("video_url", "https://www.youtube.com/watch?v=${v.optString("id")}"),
                            category = v.optString("category", "YouTube"),
                            thumbnailUrl = v.optString("thumbnail_url"),
                            channelAvatar = v.optString("thumbnail_url")
                        )
                    )
                }
                return list
            }
        } catch (e: Exception) {
            // Ignore
        }
        return null
    }
}
