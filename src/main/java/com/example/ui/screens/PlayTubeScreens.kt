/*
 * Builds the PlayTube part of the app from StreamingViewModel flows: a home list, a video page
 * with two players, a creator's channel and the user's playlists. PlayTubeScreen picks one page on
 * each recomposition. An open channel wins over an open video, which wins over the local library
 * flag, which wins over home. The video page holds one ExoPlayer per stream URL, releases it when
 * it is replaced, and pauses it while the web player is shown. The web player reports its end and
 * its progress through a JavaScript bridge.
 */
package com.example.ui.screens

import android.annotation.SuppressLint
import android.net.Uri
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.RadioButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import com.example.data.PlayTubeChannel
import com.example.data.PlayTubeDatabase
import com.example.data.PlayTubeVideo
import com.example.data.StreamingViewModel
import com.example.data.addVideoToPlaylistTask
import com.example.data.removeVideoFromUserPlaylist
import com.example.data.resolvePlayableStreamUrl
import com.example.ui.theme.LocalAppColors

/** The Discover tab: PlayTube home (search, categories, personalised chips), the video page and a creator's channel. */
@Composable
fun PlayTubeScreen(viewModel: StreamingViewModel) {
    val current by viewModel.playTubeCurrentVideo.collectAsState()
    val channel by viewModel.playTubeChannel.collectAsState()
    // The library flag lives only in this composable, not in the view model, so it resets when the
    // screen leaves composition.
    val library = remember { mutableStateOf(false) }
    // Home is loaded only while its list is empty, so coming back to the tab keeps the videos
    // already loaded.
    LaunchedEffect(Unit) { if (viewModel.youtubeHomeVideos.value.isEmpty()) viewModel.loadPlayTubeHome() }
    Box(Modifier.fillMaxSize().background(LocalAppColors.current.background)) {
        // The values are copied to locals so the null checks in the when can smart-cast them;
        // delegated properties cannot be smart-cast.
        val shownChannel = channel
        val shownVideo = current
        when {
            // The order matters: with both a channel and a video set, the channel page shows, and
            // closing the channel then reveals the video page.
            shownChannel != null -> PlayTubeChannelPage(viewModel, shownChannel)
            shownVideo != null -> PlayTubeVideoPage(viewModel, shownVideo)
            library.value -> PlayTubeLibrary(viewModel) { library.value = false }
            else -> PlayTubeHome(viewModel) { library.value = true }
        }
    }
}

@Composable
private fun PlayTubeHome(viewModel: StreamingViewModel, onOpenLibrary: () -> Unit) {
    val colors = LocalAppColors.current
    val home by viewModel.youtubeHomeVideos.collectAsState()
    val results by viewModel.youtubeSearchResults.collectAsState()
    val searching by viewModel.youtubeSearchActive.collectAsState()
    val query by viewModel.playTubeSearchQuery.collectAsState()
    val preferred by viewModel.playTubePreferredInstance.collectAsState()
    // The chip filter is local to home and starts at "All". It resets whenever home leaves
    // composition, for example while a video is open.
    val selectedFilter = remember { mutableStateOf("All") }
    // Category buttons come from the static PlayTubeDatabase videos, while the chips come from
    // whatever home currently holds, so the two rows can differ.
    val categories = listOf("All") + PlayTubeDatabase.videos.map { it.category }.distinct()
    val chips = listOf("All") + home.map { it.category }.distinct()
    val chipContent = PersonalizedVideosItemContent(chips, colors, selectedFilter)
    // While a search is active, the results show unfiltered. Otherwise home is filtered by the
    // chip: for example, chip "Music" keeps only home videos whose category is "Music".
    val videos = if (searching) results else home.filter { selectedFilter.value == "All" || it.category == selectedFilter.value }
    LazyColumn(Modifier.fillMaxSize().testTag("playtube_list"), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("PlayTube", color = colors.textPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                OutlinedButton(onClick = onOpenLibrary, modifier = Modifier.testTag("playtube_library")) { Text("My playlists") }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Typing only updates the query; a search is turned on by the button next to it or
                // by a category.
                OutlinedTextField(query, { viewModel.updatePlayTubeSearchQuery(it) }, Modifier.weight(1f).testTag("playtube_search"), singleLine = true, label = { Text("Search") })
                Button(onClick = { viewModel.setYoutubeSearchActive(true) }, modifier = Modifier.testTag("playtube_search_go")) { Text("Search") }
            }
        }
        item {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Items are built by index; distinct above removes repeated categories, so each
                // test tag is unique.
                items(categories.size) { i ->
                    OutlinedButton(onClick = { CategorySelectAction(categories[i], viewModel) }, modifier = Modifier.testTag("playtube_category_${categories[i]}")) { Text(categories[i]) }
                }
            }
        }
        // The chips are hidden during a search because the chip filter is not applied to search
        // results (see videos).
        if (!searching) item {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // chipContent is built once per composition and then invoked for each index with
                // the LazyRow item scope.
                items(chips.size, key = PersonalizedVideosItemKey({ it }, chips), contentType = PersonalizedVideosItemContentType(PersonalizedVideosDefaultKey, chips)) { i ->
                    Box(Modifier.testTag("playtube_chip_${chips[i]}")) { chipContent(this@items, i) }
                }
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // preferred may be null, and orEmpty then shows "Server: " with nothing after it.
                Text("Server: ${preferred.orEmpty()}", color = colors.textSecondary, fontSize = 11.sp, modifier = Modifier.weight(1f).testTag("playtube_server"))
                // The label above changes only when the preferred-instance flow emits after this
                // check.
                OutlinedButton(onClick = { viewModel.checkPlayTubeInstances() }, modifier = Modifier.testTag("playtube_fastest")) { Text("Fastest server") }
            }
        }
        // Each row's key is derived from the video's id and its content type is a fixed "video",
        // so rows can be reused when the list changes.
        items(videos.size, key = VideoItemKey({ it.id }, videos), contentType = VideoContentTypeLookup({ "video" }, videos)) { i ->
            PlayTubeVideoRow(videos[i]) { SelectVideoAction(videos[i], viewModel) }
        }
    }
}

@Composable
private fun PlayTubeVideoRow(video: PlayTubeVideo, onClick: () -> Unit) {
    val colors = LocalAppColors.current
    // The padding comes after clickable, so it lies inside the click area.
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(6.dp).testTag("playtube_video_${video.id}")) {
        Text(video.title, color = colors.textPrimary, fontWeight = FontWeight.SemiBold)
        Text("${video.channelName} · ${video.viewCount} · ${video.duration} · ${video.uploadTime}", color = colors.textSecondary, fontSize = 12.sp)
    }
}

/** The video playing through the gateway's stream (or its direct media), then its channel, related videos and comments. */
@Composable
private fun PlayTubeVideoPage(viewModel: StreamingViewModel, video: PlayTubeVideo) {
    val colors = LocalAppColors.current
    val context = LocalContext.current
    val related by viewModel.playTubeRelatedVideos.collectAsState()
    val comments by viewModel.playTubeComments.collectAsState()
    val isPlaying by viewModel.playTubeIsPlaying.collectAsState()
    val playlists by viewModel.playTubePlaylists.collectAsState()
    val bookmarks by viewModel.playTubeBookmarks.collectAsState()
    // These states are keyed by video.id, so opening another video resets the download sheet, the
    // player choice and the web progress.
    val downloadSheet = remember(video.id) { mutableStateOf(false) }
    val webPlayer = remember(video.id) { mutableStateOf(false) }
    val watchedSeconds = remember(video.id) { mutableLongStateOf(0L) }
    // The bridge is rebuilt for each video: its first callback plays the next video, and its
    // second stores the reported watch time in watchedSeconds.
    val bridge = remember(video.id) { PlayTubeJsBridge({ viewModel.playNextPlayTubeVideo() }, { watchedSeconds.longValue = it }) }
    // Keyed on Unit: playlists for the add-to buttons load once per page entry, and only if none
    // are loaded yet.
    LaunchedEffect(Unit) { if (viewModel.playTubePlaylists.value.isEmpty()) viewModel.loadPlayTubePlaylists() }
    // The player below is rebuilt only when this string changes between recompositions.
    val url = resolvePlayableStreamUrl(video.id, video.videoUrl, video.streamUrl, viewModel.gatewayBaseUrl)
    // One player per URL: a new URL builds and prepares a new ExoPlayer, which does not start
    // until playWhenReady is set below.
    val player = remember(url) { ExoPlayer.Builder(context).build().apply { setMediaItem(MediaItem.fromUri(Uri.parse(url))); prepare() } }
    // Releases the player when a new URL replaces it or when the page leaves composition, so an
    // old player is not left running.
    DisposableEffect(player) { onDispose { player.release() } }
    // The notification's play / pause reach the player through the view model
    LaunchedEffect(player, isPlaying, webPlayer.value) { player.playWhenReady = isPlaying && !webPlayer.value }
    // System back clears the selected video, which returns PlayTubeScreen to the library or home
    // page, whichever flag applies.
    BackHandler { viewModel.selectPlayTubeVideo(null) }
    LazyColumn(Modifier.fillMaxSize().testTag("playtube_video_page"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            Box(Modifier.fillMaxWidth().aspectRatio(16f / 9f).background(Color.Black)) {
                // Only one surface is shown at a time, and the AndroidView's update reattaches the
                // current player if the URL changed while it was shown.
                if (webPlayer.value) PlayTubeWebPlayer(url, bridge)
                else AndroidView(factory = { CustomVideoPlayerView(it).also { v -> v.player = player } }, modifier = Modifier.fillMaxSize(), update = { it.player = player })
            }
            Row {
                // Rewind clamps at 0: at 4 s it seeks to 0 rather than −6 s. Forward adds 10 s
                // with no upper clamp here.
                IconButton(onClick = { player.seekTo((player.currentPosition - 10_000).coerceAtLeast(0)) }, content = { Icon(Icons.Filled.Replay10, "Rewind 10 seconds", tint = Color.White) })
                IconButton(onClick = { player.seekTo(player.currentPosition + 10_000) }, content = { Icon(Icons.Filled.Forward10, "Fast Forward 10 seconds", tint = Color.White) })
                IconButton(onClick = { viewModel.selectPlayTubeVideo(null) }, modifier = Modifier.testTag("playtube_close"), content = { Icon(Icons.Filled.Close, "Close Video", tint = Color.White) })
                // This flips only the local flag; the effect above then pauses or resumes the
                // ExoPlayer to match.
                TextButton(onClick = { webPlayer.value = !webPlayer.value }, modifier = Modifier.testTag("playtube_web_player")) { Text(if (webPlayer.value) "App player" else "Web player") }
                // This is shown only with the web player; for example, watchedSeconds 125 prints
                // "2:05".
                if (webPlayer.value) Text("%d:%02d".format(watchedSeconds.longValue / 60, watchedSeconds.longValue % 60), color = colors.textSecondary,
                    modifier = Modifier.align(Alignment.CenterVertically).testTag("playtube_web_progress"))
            }
        }
        item {
            Column(Modifier.padding(horizontal = 12.dp)) {
                Text(video.title, color = colors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.testTag("playtube_video_title"))
                Text("${video.viewCount} · ${video.uploadTime}", color = colors.textSecondary, fontSize = 12.sp)
                // The channel name is the link to the creator's page through OpenChannelAction.
                Text(video.channelName, color = colors.primary, fontWeight = FontWeight.SemiBold, modifier = Modifier.clickable { OpenChannelAction(video, viewModel) }.padding(vertical = 6.dp).testTag("playtube_channel_link"))
                Row {
                    TextButton(onClick = { viewModel.togglePlayTubeBookmark(video.id) }, modifier = Modifier.testTag("playtube_bookmark")) {
                        // The label is derived from the bookmarks flow, so it changes only after
                        // the view model emits the new list.
                        Text(if (bookmarks.any { it.id == video.id }) "Bookmarked" else "Bookmark")
                    }
                    // This opens the inline sheet below; nothing downloads until its start button
                    // is pressed.
                    TextButton(onClick = { downloadSheet.value = true }, modifier = Modifier.testTag("playtube_download")) { Text("Download") }
                }
                // onStart receives the audio flag and either "mp3" or a height. The sheet closes
                // after the download call or on cancel.
                if (downloadSheet.value) PlayTubeDownloadSheet(onStart = { audioOnly, resolution ->
                    viewModel.downloadPlayTubeVideo(video, audioOnly, resolution)
                    downloadSheet.value = false
                }, onCancel = { downloadSheet.value = false })
                // One button is shown per loaded playlist, and each adds this video's id to that
                // playlist.
                playlists.forEach { playlist ->
                    TextButton(onClick = { viewModel.addVideoToPlaylistTask(playlist.id, video.id) }, modifier = Modifier.testTag("playtube_add_to_${playlist.name}")) { Text("Add to ${playlist.name}") }
                }
            }
        }
        item { Text("Related", color = colors.textPrimary, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 12.dp)) }
        // Keys are the id with a "related_" prefix, and every row has the content type "video".
        items(related.size, key = VideoItemKeyLookup({ "related_${it.id}" }, related), contentType = VideoContentTypeLookup({ "video" }, related)) { i ->
            Box(Modifier.padding(horizontal = 6.dp)) { PlayTubeVideoRow(related[i]) { SelectVideoAction(related[i], viewModel) } }
        }
        item { Text("Comments", color = colors.textPrimary, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 12.dp)) }
        // Comments have no key, so rows are identified by position, and the test tag uses the
        // index too.
        items(comments.size) { i ->
            Column(Modifier.padding(horizontal = 12.dp).testTag("playtube_comment_$i")) {
                Text("${comments[i].userName} · ${comments[i].timeAgo}", color = colors.textSecondary, fontSize = 12.sp)
                Text(comments[i].text, color = colors.textPrimary)
            }
        }
    }
}

/** The embedded web player: an HTML video of [url] whose end and progress reach [bridge] (the page's PlayTubeBridge). */
@SuppressLint("SetJavaScriptEnabled")
@Composable
private fun PlayTubeWebPlayer(url: String, bridge: PlayTubeJsBridge) {
    // The URL goes into a double-quoted src attribute with each & written as &amp;. The onended
    // and ontimeupdate handlers call the object registered as PlayTubeBridge, passing currentTime
    // in seconds on each time update.
    val html = """<html><body style="margin:0;background:#000"><video src="${url.replace("&", "&amp;")}" autoplay controls playsinline style="width:100%;height:100%"
        onended="PlayTubeBridge.onEnded()" ontimeupdate="PlayTubeBridge.onTimeUpdate(this.currentTime)"></video></body></html>"""
    // factory runs once for this view, so a later url or bridge is not loaded into the WebView
    // that already exists.
    AndroidView(factory = { context ->
        WebView(context).apply {
            settings.javaScriptEnabled = true
            // This lets the autoplay attribute start playback without a tap.
            settings.mediaPlaybackRequiresUserGesture = false
            // The name must match the "PlayTubeBridge" used by the HTML handlers above.
            addJavascriptInterface(bridge, "PlayTubeBridge")
            // The stream URL is also the base URL, so the page is treated as coming from that
            // address.
            loadDataWithBaseURL(url, html, "text/html", "UTF-8", null)
        }
    }, modifier = Modifier.fillMaxSize())
}

/** The "Start Download" sheet: the video (MP4) at a chosen height or its audio (MP3), then start or cancel. */
@Composable
private fun PlayTubeDownloadSheet(onStart: (Boolean, String) -> Unit, onCancel: () -> Unit) {
    val colors = LocalAppColors.current
    // The chip labels, the resolution badges and the button contents all come from lambdas held by
    // this object.
    val labels = `ComposableSingletons$PlayTubeScreenKt`
    val audioOnly = remember { mutableStateOf(false) }
    // The choice starts at 720p and is kept while the sheet stays open; it is lost when the sheet
    // closes.
    val resolution = remember { mutableStateOf("720p") }
    Column(Modifier.fillMaxWidth().background(colors.cardBg, RoundedCornerShape(12.dp)).padding(12.dp).testTag("playtube_download_sheet")) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The two chips are mutually exclusive because both read and write the one audioOnly
            // flag.
            FilterChip(!audioOnly.value, { audioOnly.value = false }, labels.`lambda$1831889199`, Modifier.testTag("playtube_download_video"))
            FilterChip(audioOnly.value, { audioOnly.value = true }, labels.`lambda$-80811290`, Modifier.testTag("playtube_download_audio"))
        }
        // Heights are listed only for video downloads: 1080p and 720p carry a badge, and 480p has
        // none.
        if (!audioOnly.value) listOf("1080p" to labels.`lambda$85716056`, "720p" to labels.`lambda$-1449959089`, "480p" to null).forEach { (height, badge) ->
            Row(Modifier.fillMaxWidth().clickable { resolution.value = height }.testTag("playtube_download_$height"), verticalAlignment = Alignment.CenterVertically) {
                RadioButton(resolution.value == height, { resolution.value = height })
                Text(height, color = colors.textPrimary)
                if (badge != null) Box(Modifier.padding(start = 6.dp).background(colors.primary, RoundedCornerShape(4.dp))) { badge() }
            }
        }
        Row {
            // Audio sends (true, "mp3") and video sends (false, height), for example (false,
            // "1080p"). A height chosen earlier stays remembered while audio is selected but is
            // not sent.
            Button(onClick = { onStart(audioOnly.value, if (audioOnly.value) "mp3" else resolution.value) }, modifier = Modifier.testTag("playtube_download_start"),
                content = labels.`lambda$-1238653716`)
            TextButton(onClick = onCancel, content = labels.`lambda$406277626`)
        }
    }
}

/** A creator's page: what is known of it, its videos and its shorts. */
@Composable
private fun PlayTubeChannelPage(viewModel: StreamingViewModel, channel: PlayTubeChannel) {
    val colors = LocalAppColors.current
    val videos by viewModel.playTubeChannelVideos.collectAsState()
    val shorts by viewModel.playTubeChannelShorts.collectAsState()
    // Back closes only the channel, and PlayTubeScreen then shows the video page if a video is
    // still selected.
    BackHandler { viewModel.closePlayTubeChannel() }
    LazyColumn(Modifier.fillMaxSize().testTag("playtube_channel_page"), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            TextButton(onClick = { viewModel.closePlayTubeChannel() }, modifier = Modifier.testTag("playtube_channel_back")) { Text("Back") }
            Text(channel.name, color = colors.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.testTag("playtube_channel_name"))
            Text("${channel.subscriberCount} subscribers", color = colors.textSecondary, fontSize = 12.sp)
            // An empty description is skipped entirely.
            if (channel.description.isNotEmpty()) Text(channel.description, color = colors.textSecondary)
        }
        // The Shorts header and row appear only when there is at least one short.
        if (shorts.isNotEmpty()) item {
            Text("Shorts", color = colors.textPrimary, fontWeight = FontWeight.Bold)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each short is drawn by PlayTubeChannelShortItem, which is given the whole list
                // and its index.
                items(shorts.size) { i -> PlayTubeChannelShortItem(viewModel, shorts, i) }
            }
        }
        // Channel videos use the same key helper as home, keyed by id.
        items(videos.size, key = VideoItemKey({ it.id }, videos)) { i ->
            PlayTubeVideoRow(videos[i]) { SelectVideoAction(videos[i], viewModel) }
        }
    }
}

/** My playlists: create, rename, delete, play one, and remove a video from it. */
@Composable
private fun PlayTubeLibrary(viewModel: StreamingViewModel, onBack: () -> Unit) {
    val colors = LocalAppColors.current
    val context = LocalContext.current
    val playlists by viewModel.playTubePlaylists.collectAsState()
    val saved by viewModel.playTubeSavedPlaylistIds.collectAsState()
    // One text field serves both create and rename: its trimmed text either names a new playlist
    // or renames an existing one.
    val name = remember { mutableStateOf("") }
    // This follows the same load-if-empty rule as the video page.
    LaunchedEffect(Unit) { if (viewModel.playTubePlaylists.value.isEmpty()) viewModel.loadPlayTubePlaylists() }
    BackHandler(onBack = onBack)
    LazyColumn(Modifier.fillMaxSize().testTag("playtube_library_page"), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            TextButton(onClick = onBack, modifier = Modifier.testTag("playtube_library_back")) { Text("Back") }
            OutlinedTextField(name.value, { name.value = it }, Modifier.fillMaxWidth().testTag("playtube_playlist_name"), singleLine = true, label = { Text("Playlist name") })
            // Blank or whitespace-only names are ignored, and the field is not cleared after a
            // create.
            Button(onClick = { if (name.value.isNotBlank()) viewModel.createUserPlaylist(name.value.trim(), "") }, modifier = Modifier.testTag("playtube_playlist_create")) { Text("Create playlist") }
        }
        items(playlists.size) { i ->
            val playlist = playlists[i]
            Column(Modifier.fillMaxWidth().testTag("playtube_playlist_$i")) {
                Text("${playlist.name} (${playlist.videoIds.size})", color = colors.textPrimary, fontWeight = FontWeight.Bold)
                Row {
                    // StreamPlaylistAction is called during composition, and its result becomes
                    // the click handler.
                    TextButton(onClick = StreamPlaylistAction(playlist, viewModel, context), modifier = Modifier.testTag("playtube_playlist_play_$i")) { Text("Play") }
                    // Rename uses the name typed at the top, so with an empty field the button
                    // does nothing.
                    TextButton(onClick = { if (name.value.isNotBlank()) viewModel.renameUserPlaylist(playlist.id, name.value.trim()) }, modifier = Modifier.testTag("playtube_playlist_rename_$i")) { Text("Rename") }
                    TextButton(onClick = { viewModel.deleteUserPlaylist(playlist.id) }, modifier = Modifier.testTag("playtube_playlist_delete_$i")) { Text("Delete") }
                    TextButton(onClick = { viewModel.togglePlayTubePlaylistBookmark(playlist.id) }, modifier = Modifier.testTag("playtube_playlist_save_$i")) {
                        // The label reflects whether the playlist id is in the saved set from the
                        // view model.
                        Text(if (playlist.id in saved) "Saved offline" else "Save offline")
                    }
                }
                playlist.videoIds.forEach { id ->
                    Row {
                        // Titles come from the static PlayTubeDatabase, and an id not found there
                        // is shown as the raw id.
                        Text(PlayTubeDatabase.videos.find { it.id == id }?.title ?: id, color = colors.textSecondary, modifier = Modifier.weight(1f))
                        TextButton(onClick = { viewModel.removeVideoFromUserPlaylist(playlist.id, id) }, modifier = Modifier.testTag("playtube_playlist_remove_$id")) { Text("Remove") }
                    }
                }
            }
        }
    }
}

/** A channel's short: a tall card with its title and length. */
@Composable
internal fun ShortsCard(video: PlayTubeVideo, onSelect: () -> Unit) {
    val colors = LocalAppColors.current
    // The width is fixed at 120 dp, and the 9:16 ratio makes each card about 213 dp tall.
    Card(Modifier.width(120.dp).aspectRatio(9f / 16f).clickable(onClick = onSelect).testTag("playtube_short_${video.id}")) {
        // Bottom arrangement puts the title and length at the card's foot, and the title is cut
        // after three lines.
        Column(Modifier.fillMaxSize().background(colors.cardBgSecondary).padding(8.dp), verticalArrangement = Arrangement.Bottom) {
            Text(video.title, color = colors.textPrimary, fontSize = 12.sp, maxLines = 3)
            Text(video.duration, color = colors.textSecondary, fontSize = 11.sp)
        }
    }
}
