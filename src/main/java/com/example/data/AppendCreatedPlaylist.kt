/*
 * Adds a newly created remote playlist to both playlist state lists, mirroring it as a displayed
 * playlist with no videos.
 */
package com.example.data

internal fun appendCreatedPlaylist(viewModel: StreamingViewModel, created: SupabaseUserPlaylist) {
    viewModel._supabasePlaylists.value = viewModel._supabasePlaylists.value + created
    viewModel._playTubePlaylists.value = viewModel._playTubePlaylists.value + PlayTubePlaylist(
        id = created.id,
        name = created.name,
        description = created.description ?: "",
        videoIds = emptyList()
    )
}
