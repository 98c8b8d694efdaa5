package com.example.data

suspend fun StreamingViewModel.applyYouTubeSources(list: List<SupabaseYouTubeSource>) {
    _youtubeSources.value = list
    
    // Pass the configured API key on to the Invidious service
    val key = youTubeApiKey
    // The key is read from youTubeApiKey, not from the passed list.
    InvidiousService.dynamicApiKey = key
}
