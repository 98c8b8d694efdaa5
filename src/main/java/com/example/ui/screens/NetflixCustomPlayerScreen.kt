/*
 * Runs one ExoPlayer per movie id behind a Compose overlay of controls, option sheets, a sponsor
 * offer and an episode browser. A content key built from the movie id and the stream URLs scopes
 * most state, so a new title or stream resets it, while preferences such as speed, the subtitle
 * switch and the lock carry over. The chosen URL goes to a reload effect that sets the media item,
 * and to NetflixCustomPlayerListener, which gets the shared states. A 500 ms loop copies position,
 * duration and buffer into state that the gestures, the progress saves and the episode click use.
 * While a trailer plays, player errors go to resolvePlayerErrorTrailer, and the URL it sets
 * reloads the player.
 */
package com.example.ui.screens

import android.app.Activity
import android.content.pm.ActivityInfo
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.RateReview
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.exoplayer.ExoPlayer
import com.example.data.CaptionTrack
import com.example.data.Movie
import com.example.data.MovieBoxMoviePlayback
import com.example.data.MovieBoxEpisode
import com.example.data.MovieBoxSeriesPlayback
import com.example.data.StreamSource
import com.example.data.StreamingViewModel
import com.example.data.logSocialActivityToSupabase
import com.example.ui.theme.LocalAppColors
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The full-screen player: [movie]'s stream in ExoPlayer with its servers (the sports server options, or a MovieBox series'
 * sources) for [NetflixCustomPlayerListener]'s failover, double-tap seek and lock, quality, speed, subtitle and audio
 * sheets, the episode grid of [episodes] or of [seriesPlayback], and the trailer fallback ([resolvePlayerErrorTrailer]).
 * A MovieBox title brings its [captions] to the subtitles sheet; a MovieBox movie ([moviePlayback]) saves its progress on leaving,
 * as a catalogue title given its [historyKind] ("movie" or "episode") does.
 * The review sheet stores the viewer's thoughts as a "reviewed" social activity; the first sponsor banner shows as an offer.
 * [trailerOnly] plays the movie's trailer instead; [resumeProgress] (0 to 1) resumes that far into the stream.
 */
@Composable
fun NetflixCustomPlayerScreen(
    movie: Movie,
    isLandscapeMode: Boolean,
    viewModel: StreamingViewModel,
    episodes: List<EpisodeUiItem> = emptyList(),
    onNextEpisode: (() -> Unit)? = null,
    seriesPlayback: MovieBoxSeriesPlayback? = null,
    moviePlayback: MovieBoxMoviePlayback? = null,
    captions: List<CaptionTrack> = emptyList(),
    trailerOnly: Boolean = false,
    resumeProgress: Float = 0f,
    historyKind: String? = null,
    onNavigateBack: () -> Unit
) {
    // Back leaves the player through onNavigateBack, the same as the exit icon.
    BackHandler(onBack = onNavigateBack)
    val context = LocalContext.current
    // Null when the context is not an Activity; in that case the orientation is left alone.
    val activity = context as? Activity
    val colors = LocalAppColors.current
    val scope = rememberCoroutineScope()
    // Read once per movie id and stream URL. Later changes to the sports server options are not
    // picked up by this screen.
    val serverOptions = remember(movie.id, movie.streamUrl) { viewModel.sportsServerOptions.value }
    // Only the exact duration text "LIVE" marks live sports for the listener.
    val isLiveSports = movie.duration == "LIVE"
    val content = movie.id + "|" + movie.streamUrl + "|" + seriesPlayback?.stream?.url
    // A new movie id builds a new player. The effect below passes the old one to
    // ExoPlayerDisposable, whose result runs when the player is replaced or the screen leaves.
    val player = remember(movie.id) { ExoPlayer.Builder(context).build() }
    DisposableEffect(player) { ExoPlayerDisposable(player) }
    DisposableEffect(Unit) {
        // Forces sensor landscape only in landscape mode. OrientationRestoreResult gets the
        // activity, possibly null, for when the screen leaves.
        if (isLandscapeMode) activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        OrientationRestoreResult(activity)
    }
    // Full-screen playback: the hub hides its tab bar while an immersive destination is shown
    DisposableEffect(Unit) {
        viewModel.setImmersiveDestinationActive("player", true)
        onDispose { viewModel.setImmersiveDestinationActive("player", false) }
    }

    val isPlayerBuffering = remember { mutableStateOf(false) }
    // States keyed on content restart for each title or stream. Unkeyed ones, such as the audio
    // language, the subtitle switch, the speed and the lock, carry over.
    val isLoadingData = remember(content) { mutableStateOf(true) }
    val isSeeking = remember { mutableStateOf(false) }
    val initialBufferHoldActive = remember { mutableStateOf(true) }
    val isQualitySwitching = remember(content) { mutableStateOf(false) }
    // -1 means no seek is pending; a quality switch stores here the position to return to.
    val pendingSeekPosition = remember(content) { mutableLongStateOf(-1L) }
    val currentPosition = remember(content) { mutableLongStateOf(0L) }
    val totalDuration = remember(content) { mutableLongStateOf(0L) }
    val bufferedPosition = remember(content) { mutableLongStateOf(0L) }
    // The first match wins: a series' stream list, or its single stream when the list is empty;
    // then the same for a movie; then the sports options if one of them carries movie.streamUrl;
    // else a single "Auto" source. For example, options ("HD", u1) and ("SD", u2) with stream u1
    // give HD and SD sources, but with stream u3 they give only Auto u3.
    val resolvedAllStreams = remember(content) {
        mutableStateOf(
            seriesPlayback?.allStreams?.ifEmpty { listOf(seriesPlayback.stream) }
                ?: moviePlayback?.allStreams?.ifEmpty { listOf(moviePlayback.stream) }
                ?: serverOptions.takeIf { options -> options.any { it.second == movie.streamUrl } }?.map { StreamSource(resolution = it.first, url = it.second) }
                ?: listOf(StreamSource(resolution = "Auto", url = movie.streamUrl))
        )
    }
    // Set back to zero by the retry button so failover can start over.
    val failoverCounter = remember(content) { mutableIntStateOf(0) }
    // Null for a catalogue title, in which case the active URL falls back to movie.streamUrl.
    val resolvedStream = remember(content) { mutableStateOf(seriesPlayback?.stream ?: moviePlayback?.stream) }
    val selectedQuality = remember(content) { mutableStateOf<String?>(null) }
    val loadingError = remember(content) { mutableStateOf<String?>(null) }
    val firstFrameRenderedTimestamp = remember(content) { mutableLongStateOf(0L) }
    val activeMovieState = remember(content) { mutableStateOf<Movie?>(movie) }
    // Starts as trailerOnly. The listener also gets this state, together with trailerSourceUrl.
    val isPlayingTrailer = remember(content) { mutableStateOf(trailerOnly) }
    val trailerSourceUrl = remember(content) { mutableStateOf<String?>(null) }
    val selectedAudioLanguage = remember { mutableStateOf("") }
    val availableAudioTracks = remember { mutableStateOf<List<DynamicAudioTrack>>(emptyList()) }
    val subtitlesEnabled = remember { mutableStateOf(true) }
    val activeSubtitleCues = remember { mutableStateOf<List<CharSequence>>(emptyList()) }
    val hasInitialSeeked = remember(content) { mutableStateOf(false) }
    val resolvedEpisode = remember(content) { mutableStateOf<MovieBoxEpisode?>(null) }
    // The trailer fallback: the URL that plays, a known proxy URL of it, and whether every step failed
    val trailerUrl = remember(content) { mutableStateOf(if (trailerOnly) movie.trailerUrl else "") }
    val proxyFallbackUrl = remember(content) { mutableStateOf("") }
    val trailerFailed = remember(content) { mutableStateOf(false) }
    // Gestures and option sheets
    val showControls = remember { mutableStateOf(true) }
    val controlsLocked = remember { mutableStateOf(false) }
    val isPlaying = remember { mutableStateOf(true) }
    // Which side shows the double-tap seek indicator; null shows none.
    val doubleTapSeekSide = remember { mutableStateOf<Int?>(null) }
    val doubleTapSeekAmount = remember { mutableIntStateOf(0) }
    val doubleTapTriggerKey = remember { mutableLongStateOf(0L) }
    // Holds "quality", "speed", "review" or "subtitles". Any other non-null value also opens the
    // subtitles and audio sheet.
    val openSheet = remember { mutableStateOf<String?>(null) }
    val showEpisodeBrowserScreen = remember(content) { mutableStateOf(false) } // an episode chosen in the grid closes it
    val playbackSpeed = remember { mutableStateOf(1f) }
    val pendingAudioTrack = remember { mutableStateOf<DynamicAudioTrack?>(null) }
    val selectedCaption = remember(content) { mutableStateOf<CaptionTrack?>(null) }
    val reviewText = remember { mutableStateOf("") }
    // Only the first banner is offered; an empty list hides the offer.
    val sponsor = viewModel.adBanners.collectAsState().value.firstOrNull()
    val sponsorClaimed = remember { mutableStateOf(false) }
    // MovieBoxMoviePlayerDisposable gets the same duration and position states that the polling
    // loop fills, so what it sees on leaving is the last tick's values.
    moviePlayback?.let { playback -> DisposableEffect(playback) { MovieBoxMoviePlayerDisposable(totalDuration, currentPosition, viewModel, playback) } }
    // Runs when the screen leaves or the content changes. The percentage is position over duration
    // times 100, so 30 000 of 120 000 ms saves 25.0. Nothing is saved while a trailer plays or
    // before the duration is known.
    if (historyKind != null) DisposableEffect(content) {
        onDispose {
            if (!isPlayingTrailer.value && totalDuration.longValue > 0) viewModel.saveWatchProgress(movie.id, historyKind, movie.title, currentPosition.longValue * 100.0 / totalDuration.longValue)
        }
    }

    // The trailer URL while a trailer plays; otherwise the chosen server's URL; otherwise the
    // movie's own URL.
    val activeStreamUrl = if (isPlayingTrailer.value) trailerUrl.value else resolvedStream.value?.url ?: movie.streamUrl
    // Rebuilt whenever the URL or the trailer flag changes, so the listener always gets the
    // current values. The effect's result comes from ListenerRemovalEffect for the same listener.
    DisposableEffect(player, activeStreamUrl, isPlayingTrailer.value) {
        val listener = NetflixCustomPlayerListener(
            true, player, isLiveSports, isPlayerBuffering, isLoadingData, isSeeking, initialBufferHoldActive, isQualitySwitching,
            pendingSeekPosition, currentPosition, resolvedAllStreams, activeStreamUrl, failoverCounter, resolvedStream, selectedQuality,
            loadingError, firstFrameRenderedTimestamp, isPlayingTrailer.value, movie, viewModel, activeMovieState, isPlayingTrailer,
            trailerSourceUrl, selectedAudioLanguage, availableAudioTracks, subtitlesEnabled, activeSubtitleCues
        )
        player.addListener(listener)
        ListenerRemovalEffect(player, listener)
    }
    // Only during a trailer. Each player error launches the fallback, and a new trailerUrl changes
    // activeStreamUrl, which reloads the player below.
    if (isPlayingTrailer.value) DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) {
                scope.launch { resolvePlayerErrorTrailer(movie.title, proxyFallbackUrl, trailerUrl, trailerFailed) }
            }
        }
        player.addListener(listener)
        ListenerRemovalEffect(player, listener)
    }
    // A null value leaves the current trailer URL as it is.
    LaunchedEffect(trailerSourceUrl.value) { trailerSourceUrl.value?.let { trailerUrl.value = it } }
    LaunchedEffect(player, activeStreamUrl, selectedCaption.value) {
        // Nothing to load, for example in trailer mode with no trailer URL yet.
        if (activeStreamUrl.isBlank()) return@LaunchedEffect
        // VTT when the format says so (in any case) or the URL ends in .vtt; otherwise SubRip.
        val subtitles = listOfNotNull(selectedCaption.value?.let { track ->
            MediaItem.SubtitleConfiguration.Builder(Uri.parse(track.url))
                .setMimeType(if (track.format.equals("vtt", true) || track.url.endsWith(".vtt")) MimeTypes.TEXT_VTT else MimeTypes.APPLICATION_SUBRIP)
                .setLanguage(track.lan).setSelectionFlags(C.SELECTION_FLAG_DEFAULT).build()
        })
        val item = MediaItem.Builder().setUri(activeStreamUrl).setSubtitleConfigurations(subtitles).build()
        // Without subtitles, setMediaItem starts the new item from its default position. With a
        // caption it keeps the current position, so picking captions doesn't restart playback.
        if (subtitles.isEmpty()) player.setMediaItem(item) else player.setMediaItem(item, player.currentPosition)
        player.prepare()
        // Keeps a paused player paused after a reload.
        player.playWhenReady = isPlaying.value
    }
    LaunchedEffect(isPlaying.value) { player.playWhenReady = isPlaying.value }
    LaunchedEffect(playbackSpeed.value) { player.setPlaybackSpeed(playbackSpeed.value) }
    // Restarted when the player or the content changes. Every 500 ms it copies the player's values
    // into state.
    LaunchedEffect(player, content) {
        while (true) {
            currentPosition.longValue = player.currentPosition
            // ExoPlayer reports an unknown duration as a negative constant, which is clamped to 0
            // here.
            totalDuration.longValue = player.duration.coerceAtLeast(0L)
            bufferedPosition.longValue = player.bufferedPosition
            // Runs once per content, or again after an episode click resets the flag. For example,
            // a duration of 3 600 000 ms and resumeProgress 0.25 seek to 900 000 ms, and the next
            // line then sets the flag.
            if (!hasInitialSeeked.value && resumeProgress > 0f && player.duration > 0L) player.seekTo((player.duration * resumeProgress).toLong())
            if (player.duration > 0L) hasInitialSeeked.value = true
            delay(500)
        }
    }

    Box(
        Modifier.fillMaxSize().background(Color.Black).testTag("player_screen").pointerInput(player, content) {
            detectNetflixPlayerTapGestures(
                player, controlsLocked, isSeeking, isPlayerBuffering, currentPosition, doubleTapSeekSide, doubleTapSeekAmount,
                doubleTapTriggerKey, totalDuration, isPlaying, showControls
            )
        }
    ) {
        // The view is created once. update runs on recomposition and attaches the current player,
        // including a new one after a movie id change.
        AndroidView(factory = { CustomVideoPlayerView(it) }, modifier = Modifier.fillMaxSize(), update = { it.player = player })
        // Drawn by Compose from the cues the listener collects; several cues stack as separate
        // lines.
        if (subtitlesEnabled.value && activeSubtitleCues.value.isNotEmpty()) {
            Text(activeSubtitleCues.value.joinToString("\n"), color = Color.White, fontSize = 16.sp,
                modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 48.dp).background(Color.Black.copy(alpha = 0.6f)).padding(6.dp))
        }
        if (sponsor != null && !sponsorClaimed.value) {
            // Logged once per sponsor id while the offer is visible.
            LaunchedEffect(sponsor.id) { logAdImpression(viewModel, sponsor) }
            Column(Modifier.align(Alignment.BottomStart).padding(12.dp).background(Color.Black.copy(alpha = 0.75f)).padding(8.dp).testTag("player_sponsor")) {
                Text(sponsor.title, color = Color.White, fontSize = 12.sp)
                Row {
                    // Both buttons hide the offer for this screen; only this one runs
                    // AdClickAction.
                    TextButton(onClick = { AdClickAction(viewModel, sponsor, context)(); sponsorClaimed.value = true }) { visitSponsorRow() }
                    Button(onClick = { sponsorClaimed.value = true }) { claimLabel() }
                }
            }
        }
        // While locked, only the unlock box shows, and tapping it unlocks. The gesture handler
        // also gets the lock state.
        if (controlsLocked.value) {
            Box(Modifier.align(Alignment.Center).background(Color.Black.copy(alpha = 0.6f)).clickable { controlsLocked.value = false }) { screenLockedRow() }
        } else if (showControls.value) {
            Column(Modifier.fillMaxWidth().padding(8.dp)) {
                // On a narrow phone the icons that leave the title too little room wrap to a second line
                FlowRow(itemVerticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = onNavigateBack) { exitFullscreenIcon() }
                    // Takes the row's remaining width but at least 160 dp, so icons that don't fit
                    // wrap to the next line.
                    Text(movie.title, color = Color.White, fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f).widthIn(min = 160.dp))
                    IconButton(onClick = { controlsLocked.value = true }) { lockOpenIcon() }
                    IconButton(onClick = { openSheet.value = "quality" }) { qualityIcon24() }
                    IconButton(onClick = { openSheet.value = "speed" }) { Icon(Icons.Default.Speed, "Playback Speed", tint = Color.White) }
                    IconButton(onClick = { openSheet.value = "subtitles" }) { Icon(Icons.Default.Subtitles, "Subtitles & Audio", tint = Color.White) }
                    // Shown for catalogue tiles or for a MovieBox series.
                    if (episodes.isNotEmpty() || seriesPlayback != null) IconButton(onClick = { showEpisodeBrowserScreen.value = true }) { episodesIcon() }
                }
                // Null until a quality is picked in the sheet.
                selectedQuality.value?.let { Text(it, color = Color.White.copy(alpha = 0.7f), fontSize = 11.sp) }
                IconButton(onClick = { openSheet.value = "review" }) { Icon(Icons.Default.RateReview, "Review", tint = Color.White) }
                // The episode after the current one in the detail list's order, matched on se and
                // ep. After the last one, getOrNull gives null.
                val nextMovieBoxEpisode = seriesPlayback?.let { p -> p.detail.episodes.getOrNull(p.detail.episodes.indexOfFirst { it.se == p.currentEpisode.se && it.ep == p.currentEpisode.ep } + 1) }
                // The caller's callback wins. Otherwise a MovieBox episode is loaded through the
                // same click handler as the grid, marked as not current.
                val next = onNextEpisode ?: nextMovieBoxEpisode?.let { ep ->
                    NetflixCustomPlayerEpisodeClick(false, player, ep, scope, showEpisodeBrowserScreen, isLoadingData, isQualitySwitching, pendingSeekPosition,
                        currentPosition, totalDuration, bufferedPosition, hasInitialSeeked, resolvedEpisode, viewModel, seriesPlayback, loadingError)
                }
                if (next != null) Button(onClick = next, content = `ComposableSingletons$MoviesSeriesScreensKt`.`lambda$_424417799`)
            }
        }
        loadingError.value?.let { message ->
            Column(Modifier.align(Alignment.Center).background(Color.Black.copy(alpha = 0.8f)).padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(message, color = Color.White, fontSize = 13.sp)
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Clears the error and the failover count, then prepares the current item
                    // again.
                    Button(onClick = { loadingError.value = null; failoverCounter.intValue = 0; player.prepare() }) { retryLabel() }
                    TextButton(onClick = onNavigateBack) { goBackLabel() }
                }
            }
        }
        // Shown once every trailer fallback has failed; both buttons leave the player.
        if (trailerFailed.value) {
            Column(Modifier.align(Alignment.Center).padding(16.dp)) {
                IconButton(onClick = onNavigateBack) { closeIconDim() }
                TextButton(onClick = onNavigateBack) { goBackLabel() }
            }
        }
        openSheet.value?.let { sheet ->
            DisposableEffect(sheet) {
                viewModel.setImmersiveDestinationActive("live_tv_player_options", true)
                PlayerOptionDisposable(viewModel)
            }
            Column(Modifier.align(Alignment.BottomCenter).fillMaxWidth().background(Color(0xFF141414)).padding(12.dp).testTag("player_sheet")) {
                dragHandle()
                when (sheet) {
                    "quality" -> {
                        selectStreamQualityRow()
                        resolvedAllStreams.value.forEach { stream ->
                            TextButton(onClick = {
                                pendingSeekPosition.longValue = player.currentPosition
                                isQualitySwitching.value = true
                                resolvedStream.value = stream
                                selectedQuality.value = stream.displayResolution
                                openSheet.value = null
                            }) { Text(stream.displayResolution, color = Color.White) }
                        }
                        TextButton(onClick = { openSheet.value = null }) { closeButtonLabel() }
                    }
                    "speed" -> {
                        playbackSpeedRow()
                        // 1f is the starting speed, and the speed effect above applies a pick at
                        // once.
                        FlowRow { listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f).forEach { speed ->
                            TextButton(onClick = { playbackSpeed.value = speed; openSheet.value = null }) { Text("${speed}x", color = Color.White) }
                        } }
                        TextButton(onClick = { openSheet.value = null }) { closeButtonLabelAlt() }
                    }
                    "review" -> {
                        OutlinedTextField(reviewText.value, { reviewText.value = it }, placeholder = { reviewPlaceholderText() },
                            modifier = Modifier.fillMaxWidth().testTag("player_review_text"))
                        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            OutlinedButton(onClick = { openSheet.value = null }) { outlinedCancelLabel() }
                            Button(onClick = {
                                val thoughts = reviewText.value
                                scope.launch { viewModel.logSocialActivityToSupabase("reviewed", movie.id, message = thoughts) }
                                reviewText.value = ""
                                openSheet.value = null
                            }) { sendIcon(); submitReviewLabel() }
                        }
                    }
                    else -> {
                        subtitlesRow()
                        Text(PlayerOptionSheet.SUBTITLE.title, color = Color.White)
                        // Toggling only changes state, which hides the overlay at once; the
                        // player's text tracks change only after Apply below.
                        Switch(checked = subtitlesEnabled.value, onCheckedChange = { subtitlesEnabled.value = it }, modifier = Modifier.testTag("player_subtitles_switch"))
                        if (captions.isNotEmpty()) {
                            val chips = ExoPlayerWidgetItemContent(captions, colors)
                            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                // A pick reloads the media item with that caption, through the
                                // effect keyed on selectedCaption.
                                items(captions.size) { i -> Box(Modifier.clickable { selectedCaption.value = captions[i] }.testTag("player_caption_$i")) { chips(this@items, i) } }
                            }
                            selectedCaption.value?.let { Text("Captions: ${it.language}", color = Color.White, fontSize = 12.sp) }
                        }
                        Text(PlayerOptionSheet.AUDIO.title, color = Color.White)
                        availableAudioTracks.value.forEach { track ->
                            val chosen = pendingAudioTrack.value?.id == track.id || (pendingAudioTrack.value == null && track.displayName == selectedAudioLanguage.value)
                            TextButton(onClick = { pendingAudioTrack.value = track }) { Text((if (chosen) "• " else "") + track.displayName, color = Color.White) }
                        }
                        Button(onClick = {
                            val params = player.trackSelectionParameters.buildUpon().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !subtitlesEnabled.value)
                            pendingAudioTrack.value?.let { params.setOverrideForType(TrackSelectionOverride(it.mediaTrackGroup, it.trackIndex)); selectedAudioLanguage.value = it.displayName }
                            player.trackSelectionParameters = params.build()
                            if (!subtitlesEnabled.value) activeSubtitleCues.value = emptyList()
                            openSheet.value = null
                        }) { applySettingsLabel() }
                    }
                }
            }
        }
        if (showEpisodeBrowserScreen.value) {
            Column(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.92f)).padding(12.dp).testTag("player_episodes")) {
                IconButton(onClick = { showEpisodeBrowserScreen.value = false }) { backIcon() }
                // A MovieBox series lists its episodes vertically, in rows that share the player's
                // state. Otherwise the catalogue tiles scroll sideways, and their clicks go to the
                // caller.
                if (seriesPlayback != null) {
                    val items = seriesPlayback.detail.episodes
                    val rowContent = NetflixCustomPlayerItemContent(items, seriesPlayback, isLoadingData, hasInitialSeeked, player, scope, viewModel,
                        showEpisodeBrowserScreen, isQualitySwitching, pendingSeekPosition, currentPosition, totalDuration, bufferedPosition, resolvedEpisode, loadingError)
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        items(items.size, key = NetflixCustomPlayerItemsKey({ (it as MovieBoxEpisode).id }, items)) { rowContent(this, it) }
                    }
                } else {
                    val tile = NetflixCustomPlayerEpisodeItem(episodes, colors.isDark, colors.cardBg, colors.border, Color.White)
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(episodes.size, key = NetflixCustomPlayerItemsKey({ (it as EpisodeUiItem).id }, episodes)) { tile(this, it) }
                    }
                }
            }
        }
    }
}
