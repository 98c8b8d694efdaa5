/*
 * Renders one full-screen page of the shorts feed: a Media3 player for the episode's video,
 * gradient scrims, tap and double-tap gestures, a column of like, save, share, subtitle and
 * watch-full controls, a title block, a subtitle overlay and a seek bar. The player is built from
 * the resolved URL and prepared at once. It is released when the page leaves composition. Effects
 * keyed on the page flags then drive it: isCurrentPage decides play or pause, isActive decides
 * whether it repeats, and isMuted sets its volume. Like and save state is read from the view
 * model's flows, and every toggle goes back through the view model. The playback position is
 * polled into progress, which the seek bar draws except while the user is scrubbing.
 */
package com.example.ui.screens

import android.content.Intent
import android.widget.Toast
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Reply
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.icons.outlined.ThumbUp as OutlinedThumbUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.text.CueGroup
import androidx.media3.ui.PlayerView
import coil.compose.AsyncImage
import com.example.BuildConfig
import com.example.data.ShortEpisode
import com.example.data.ShortSeries
import com.example.data.ShortsPreloadManager
import com.example.data.StreamingViewModel
import kotlinx.coroutines.delay

/**
 * Per-page UI state lives in remember, so it lasts only while this item stays composed. isPlaying
 * is the user's tap choice and is kept when the page stops being current. A page paused by a tap
 * therefore stays paused when the user comes back to it, while a page left playing resumes.
 */
@Composable
internal fun ShortsFeedItem(
    episode: ShortEpisode,
    series: ShortSeries,
    isCurrentPage: Boolean,
    isMuted: Boolean,
    isActive: Boolean,
    model: StreamingViewModel,
    onEpisodeClick: () -> Unit,
    onPlaybackEnded: () -> Unit
) {
    val context = LocalContext.current
    // Starts true so a page begins playing as soon as it becomes the current page, with no tap
    // needed.
    var isPlaying by remember { mutableStateOf(true) }
    var showHeartAnimation by remember { mutableStateOf(false) }
    var progress by remember { mutableStateOf(0f) }
    var isSubtitlesEnabled by remember { mutableStateOf(false) }
    // Holds the text of the cues last reported by the player. It is only written while subtitles
    // are on, and it is cleared when they are switched off.
    var activeSubtitleCues by remember { mutableStateOf<List<CharSequence>>(emptyList()) }

    // collectAsState recomposes this item whenever the liked set changes, so isLiked is recomputed
    // on every recomposition rather than stored.
    val likedShortEpisodeIds by model.likedShortEpisodeIds.collectAsState()
    val isLiked = likedShortEpisodeIds.contains(episode.id)
    val savedShortSeriesIds by model.savedShortSeriesIds.collectAsState()
    val isSaved = savedShortSeriesIds.contains(series.id)

    // Relative paths are served from the media host (BuildConfig SHORTS_MEDIA_URL)
    val resolvedUrl = remember(episode.videoUrl) {
        // Trimming comes before the slash check, so a value like " /ep1.mp4" is still treated as
        // relative and prefixed, while any value not starting with a slash is used as given.
        val trimmed = episode.videoUrl.trim()
        if (trimmed.startsWith("/")) BuildConfig.SHORTS_MEDIA_URL + trimmed else trimmed
    }

    // A new player is built each time resolvedUrl changes. It is prepared right away, so media
    // loading starts even before the page is current, and playback itself waits for the play/pause
    // effect below.
    val player = remember(resolvedUrl) {
        ShortsPreloadManager.createOptimizedPlayer(context).apply {
            setMediaItem(MediaItem.fromUri(resolvedUrl))
            prepare()
        }
    }

    // Releases the player when this item leaves composition or episode.videoUrl changes. The
    // closure holds the player from the composition in which the effect ran, so it is the old
    // player that is released.
    DisposableEffect(episode.videoUrl) {
        onDispose {
            player.release()
        }
    }

    // Keyed on isCurrentPage and isActive, so the listener is removed and re-added whenever they
    // change, and its checks always see the current flags. The repeat mode is also reapplied each
    // time.
    DisposableEffect(player, isCurrentPage, isActive) {
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                // Only the current, active page reports its end; a page that is off screen or
                // inactive can finish without advancing the feed.
                if (playbackState == Player.STATE_ENDED && isCurrentPage && isActive) {
                    onPlaybackEnded()
                }
            }

            override fun onCues(cueGroup: CueGroup) {
                // isSubtitlesEnabled is read through its State here, so the check uses the live
                // toggle value and not the one present when the listener was made.
                if (isSubtitlesEnabled) {
                    // Cues without text are dropped by mapNotNull, and an empty group clears the
                    // overlay lines.
                    activeSubtitleCues = cueGroup.cues.mapNotNull { it.text }
                }
            }
        }
        player.addListener(listener)
        // The optimized player loops its item; an active page plays it once so that its end advances the feed.
        player.repeatMode = if (isActive) Player.REPEAT_MODE_OFF else Player.REPEAT_MODE_ONE
        onDispose {
            player.removeListener(listener)
        }
    }

    // Volume and play/pause are both reapplied whenever any key changes. For example, toggling
    // mute on a paused page sets volume 0 and pauses again, which leaves it paused.
    LaunchedEffect(player, isCurrentPage, isPlaying, isMuted) {
        player.volume = if (isMuted) 0f else 1f
        // Playback needs both flags: leaving the page pauses without touching isPlaying, so the
        // user's choice survives a swipe away and back.
        if (isCurrentPage && isPlaying) {
            player.play()
        } else {
            player.pause()
        }
    }

    LaunchedEffect(player, isSubtitlesEnabled) {
        // Disabling the text track type stops the player from selecting subtitle tracks, so onCues
        // only gets text once this is turned back on.
        player.trackSelectionParameters = player.trackSelectionParameters
            .buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !isSubtitlesEnabled)
            .build()
        // Clearing here keeps old cue lines from showing the moment subtitles are switched on
        // again.
        if (!isSubtitlesEnabled) {
            activeSubtitleCues = emptyList()
        }
    }

    // Poll the playback position while this page is shown
    LaunchedEffect(player, isCurrentPage) {
        // isCurrentPage is fixed for one run of this effect. When it becomes false the effect
        // restarts and the loop never enters, so polling stops and progress keeps its last value.
        while (isCurrentPage) {
            val duration = player.duration
            val currentPosition = player.currentPosition
            // Media3 reports an unknown duration as a negative constant, so progress is only
            // updated once a real length is known. For example, position 3000 ms of 12000 ms gives
            // 0.25.
            if (duration > 0L) {
                progress = (currentPosition.toFloat() / duration).coerceIn(0f, 1f)
            }
            delay(150L)
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(Unit) {
                // A tap flips isPlaying, which the play/pause effect turns into play or pause. A
                // double tap calls the same toggle as the Like button, so on a liked episode it
                // removes the like while the heart still plays.
                detectTapGestures(
                    onDoubleTap = {
                        model.toggleLikeShortEpisode(episode.id)
                        showHeartAnimation = true
                    },
                    onTap = {
                        isPlaying = !isPlaying
                    }
                )
            }
    ) {
        // The player is attached when the view is created and again whenever it is replaced, and
        // the default playback controls are hidden.
        AndroidView(
            factory = { ctx ->
                PlayerView(ctx).apply {
                    // The player is attached here and again in update, so the view follows a new
                    // player when resolvedUrl changes. Without update, the view would keep showing
                    // the released one.
                    this.player = player
                    useController = false
                }
            },
            update = { view ->
                view.player = player
            },
            modifier = Modifier.fillMaxSize()
        )

        // Top scrim, 130 dp tall, fading from 55% black to transparent over the top of the video.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(130.dp)
                .align(Alignment.TopCenter)
                .background(
                    Brush.verticalGradient(
                        listOf(Color.Black.copy(alpha = 0.55f), Color.Transparent)
                    )
                )
        )

        // Bottom scrim over the lower 60% of the page, ramping from transparent to 92% black
        // behind the title block, controls and seek bar.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.6f)
                .align(Alignment.BottomCenter)
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color.Transparent,
                            Color.Black.copy(alpha = 0.35f),
                            Color.Black.copy(alpha = 0.75f),
                            Color.Black.copy(alpha = 0.92f)
                        )
                    )
                )
        )

        // The Animatable is remembered inside this branch, so it is dropped when the flag goes
        // false, and the next double tap starts again from 0.2. A second double tap during the
        // animation does not restart it, because the flag is already true.
        if (showHeartAnimation) {
            val scaleAnim = remember { Animatable(0.2f) }
            LaunchedEffect(Unit) {
                // The heart springs past full size to 1.3 with a bouncy damping of 0.5, then
                // shrinks to 0 over 300 ms. Only after both steps does the flag reset.
                scaleAnim.animateTo(1.3f, spring(dampingRatio = 0.5f))
                scaleAnim.animateTo(0f, tween(durationMillis = 300))
                showHeartAnimation = false
            }
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Icon(
                    imageVector = Icons.Filled.Favorite,
                    contentDescription = null,
                    modifier = Modifier
                        .size(110.dp)
                        .scale(scaleAnim.value),
                    tint = Color(0xFFE50914)
                )
            }
        }

        // Shown whenever the user has paused by tapping, whatever the page state.
        if (!isPlaying) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Box(
                    modifier = Modifier
                        .size(64.dp)
                        .background(Color.Black.copy(alpha = 0.5f), CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Filled.PlayArrow,
                        contentDescription = "Paused",
                        modifier = Modifier.size(38.dp),
                        tint = Color.White
                    )
                }
            }
        }

        // Side controls
        Column(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .navigationBarsPadding()
                .padding(end = 16.dp, bottom = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(18.dp)
        ) {
            // The Like button calls the same view model toggle as the double tap. Its icon and
            // tint follow isLiked from the collected flow, not local state.
            Column(
                modifier = Modifier.clickable {
                    model.toggleLikeShortEpisode(episode.id)
                },
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(
                    imageVector = if (isLiked) Icons.Filled.ThumbUp else Icons.Outlined.OutlinedThumbUp,
                    contentDescription = "Like",
                    modifier = Modifier.size(28.dp),
                    tint = if (isLiked) Color(0xFFE50914) else Color.White
                )
                Spacer(modifier = Modifier.height(3.dp))
                Text(
                    text = "Like",
                    color = Color.White,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Normal
                )
            }

            // Save acts on the whole series, not the episode, so every episode page of a series
            // shows the same saved state.
            Column(
                modifier = Modifier.clickable {
                    model.toggleSaveShortSeries(series.id)
                },
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(
                    imageVector = if (isSaved) Icons.Filled.Check else Icons.Filled.Add,
                    contentDescription = "Save",
                    modifier = Modifier.size(30.dp),
                    tint = if (isSaved) Color(0xFFE50914) else Color.White
                )
                Spacer(modifier = Modifier.height(3.dp))
                Text(
                    text = if (isSaved) "Saved" else "Save",
                    color = Color.White,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Normal
                )
            }

            Column(
                modifier = Modifier.clickable {
                    // The shared text is the series title and the cleaned episode title joined by
                    // a dash, sent as plain text through the system chooser.
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(
                            Intent.EXTRA_TEXT,
                            "${series.title} - ${cleanShortEpisodeTitle(episode.title, episode.episodeNumber)}"
                        )
                    }
                    // This is started from the composition's context; the chooser lets the user
                    // pick the target app.
                    context.startActivity(Intent.createChooser(shareIntent, "Share"))
                },
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Outlined.Reply,
                    contentDescription = "Share",
                    // Mirrored so the arrow points forward
                    modifier = Modifier
                        .size(28.dp)
                        .graphicsLayer(scaleX = -1f),
                    tint = Color.White
                )
                Spacer(modifier = Modifier.height(3.dp))
                Text(
                    text = "Share",
                    color = Color.White,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Normal
                )
            }

            Column(
                modifier = Modifier.clickable {
                    // The flag flips first, so the toast reports the new state. The change also
                    // retriggers the track-selection effect above.
                    isSubtitlesEnabled = !isSubtitlesEnabled
                    Toast.makeText(
                        context,
                        if (isSubtitlesEnabled) "Subtitles on" else "Subtitles off",
                        Toast.LENGTH_SHORT
                    ).show()
                },
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(
                    imageVector = Icons.Filled.Subtitles,
                    contentDescription = "Subtitles",
                    modifier = Modifier.size(28.dp),
                    tint = if (isSubtitlesEnabled) Color(0xFFE50914) else Color.White
                )
                Spacer(modifier = Modifier.height(3.dp))
                Text(
                    text = if (isSubtitlesEnabled) "CC On" else "CC",
                    color = if (isSubtitlesEnabled) Color(0xFFE50914) else Color.White,
                    fontSize = 11.sp,
                    fontWeight = if (isSubtitlesEnabled) FontWeight.Bold else FontWeight.Normal
                )
            }

            // Both this thumbnail and the episode card below call onEpisodeClick, giving two ways
            // into the full episode.
            Column(
                modifier = Modifier.clickable(onClick = onEpisodeClick),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(
                    modifier = Modifier
                        .size(44.dp, 54.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(Color.DarkGray)
                        .border(BorderStroke(1.dp, Color.White.copy(alpha = 0.35f)), RoundedCornerShape(6.dp))
                ) {
                    // Uses the series cover, and falls back to the episode thumbnail only when the
                    // cover URL is blank.
                    AsyncImage(
                        model = series.coverUrl.ifBlank { episode.thumbnailUrl },
                        contentDescription = "Watch Full",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                }
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = "Watch Full",
                    color = Color.White,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Normal
                )
            }
        }

        // Title, synopsis and episode card
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .navigationBarsPadding()
                .fillMaxWidth()
                .padding(start = 16.dp, end = 84.dp, bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Title and synopsis are each limited to two lines with an ellipsis. The 84 dp end
            // padding keeps them clear of the right-hand control column.
            Text(
                text = cleanShortEpisodeTitle(episode.title, episode.episodeNumber),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            // When the series synopsis is blank, the cleaned episode title is shown again in its
            // place.
            Text(
                text = series.synopsis.ifBlank { cleanShortEpisodeTitle(episode.title, episode.episodeNumber) },
                color = Color.White.copy(alpha = 0.88f),
                fontSize = 13.sp,
                fontWeight = FontWeight.Normal,
                lineHeight = 17.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(modifier = Modifier.height(4.dp))
            Surface(
                onClick = onEpisodeClick,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                color = Color(0x992B2B30),
                border = BorderStroke(0.5.dp, Color.White.copy(alpha = 0.15f))
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.Filled.PlayArrow,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = Color.White
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    // Card text such as "Ep 3 · <series title>", cut to a single line.
                    Text(
                        text = "Ep ${episode.episodeNumber} · ${series.title}",
                        color = Color.White,
                        fontSize = 12.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }

        // Subtitle overlay
        if (isSubtitlesEnabled) {
            // Sits 98 dp above the bottom inset, above the seek bar, with 24 dp side margins.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .navigationBarsPadding()
                    .padding(start = 24.dp, end = 24.dp, bottom = 98.dp)
                    .fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                // Each cue line gets its own black pill, stacked and centred. With no cues yet, a
                // placeholder line with the raw episode title is shown instead.
                if (activeSubtitleCues.isNotEmpty()) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        activeSubtitleCues.forEach { cue ->
                            Box(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(6.dp))
                                    .background(Color.Black.copy(alpha = 0.82f))
                                    .padding(horizontal = 12.dp, vertical = 4.dp)
                            ) {
                                Text(
                                    text = cue.toString(),
                                    color = Color(0xFFFFEE58),
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold,
                                    textAlign = TextAlign.Center
                                )
                            }
                        }
                    }
                } else {
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(Color.Black.copy(alpha = 0.65f))
                            .padding(horizontal = 10.dp, vertical = 3.dp)
                    ) {
                        Text(
                            text = "[CC Enabled] " + episode.title,
                            color = Color(0xFFFFEE58),
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
            }
        }

        // Seek bar
        var isScrubbing by remember { mutableStateOf(false) }
        // Scrub state is remembered per item, separate from the polled progress.
        var scrubProgress by remember { mutableStateOf(0f) }
        // While scrubbing, the bar follows the finger and not the 150 ms poll, so it does not jump
        // back to the old position between polls.
        val displayedProgress = if (isScrubbing) scrubProgress else progress

        // A 20 dp tall touch area around a 3 dp bar makes the thin bar easier to hit. Both gesture
        // handlers are keyed on the player, so they restart against a new player.
        BoxWithConstraints(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(bottom = 6.dp)
                .fillMaxWidth()
                .height(20.dp)
                .pointerInput(player) {
                    // A press seeks at once. For example, a tap at x = 270 px on a 1080 px bar
                    // gives 0.25, and on a 20000 ms video seeks to 5000 ms. Scrubbing then stays
                    // on until the finger lifts or the press is cancelled.
                    detectTapGestures(
                        onPress = { tapOffset ->
                            val tapVal = (tapOffset.x / size.width).coerceIn(0f, 1f)
                            isScrubbing = true
                            scrubProgress = tapVal
                            val duration = player.duration
                            if (duration > 0L) {
                                player.seekTo((tapVal * duration).toLong())
                            }
                            tryAwaitRelease()
                            isScrubbing = false
                        }
                    )
                }
                .pointerInput(player) {
                    // Drag start only moves the displayed position. Each later move consumes the
                    // event and seeks, and end or cancel hands the bar back to the polled
                    // progress.
                    detectHorizontalDragGestures(
                        onDragStart = { offset ->
                            isScrubbing = true
                            scrubProgress = (offset.x / size.width).coerceIn(0f, 1f)
                        },
                        onDragEnd = {
                            isScrubbing = false
                        },
                        onDragCancel = {
                            isScrubbing = false
                        },
                        onHorizontalDrag = { change, _ ->
                            change.consume()
                            val newProgress = (change.position.x / size.width).coerceIn(0f, 1f)
                            scrubProgress = newProgress
                            val duration = player.duration
                            if (duration > 0L) {
                                // As with a tap, the seek is skipped while the duration is still
                                // unknown, but the bar still shows the finger position.
                                player.seekTo((newProgress * duration).toLong())
                            }
                        }
                    )
                },
            contentAlignment = Alignment.CenterStart
        ) {
            // Track drawn at full width in translucent white, under the filled part.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(3.dp)
                    .background(Color.White.copy(alpha = 0.3f))
            )
            // The filled width is the available width times the fraction, so 360 dp at 0.25 draws
            // 90 dp.
            Box(
                modifier = Modifier
                    .width(maxWidth * displayedProgress)
                    .height(3.dp)
                    .background(Color(0xFFE50914))
            )
        }
    }
}
