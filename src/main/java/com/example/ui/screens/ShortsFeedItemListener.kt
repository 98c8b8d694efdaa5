/*
 * Holds the pieces of one item in a vertical short-episode feed. A Media3 player listener copies
 * buffering and ready states into Compose MutableState and asks for the next episode when playback
 * ends. DisposableEffect helpers attach that listener, set the repeat mode and detach it, and a
 * separate helper releases the player when its effect is disposed. The remaining functions build a
 * control-less PlayerView, pass like, save, share and subtitle actions on to the view model or the
 * system, and draw the episode label row and a progress bar with a round thumb.
 */
package com.example.ui.screens

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.annotation.OptIn
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistPlay
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.example.data.ShortEpisode
import com.example.data.ShortSeries
import com.example.data.StreamingViewModel

/**
 * The flags and callback are fixed when the listener is built, so a change in isActive or
 * autoAdvance takes effect only when a new listener is attached.
 */
class ShortsFeedItemListener(
    private val isActive: Boolean,
    private val autoAdvance: Boolean,
    private val onEpisodeChange: () -> Unit,
    private val isBufferingPref: MutableState<Boolean>,
    private val playbackReadyPref: MutableState<Boolean>
) : Player.Listener {
    override fun onPlaybackStateChanged(state: Int) {
        // Buffering is true only in STATE_BUFFERING, so READY, IDLE and ENDED all clear it.
        isBufferingPref.value = state == Player.STATE_BUFFERING
        if (state == Player.STATE_READY) {
            // The ready flag is only ever set to true and never reset here, so it records that
            // playback was ready at least once for this state holder.
            playbackReadyPref.value = true
        }
        if (state == Player.STATE_ENDED) {
            // Only the active item with auto-advance on moves on, and every other item ignores
            // ENDED.
            if (isActive && autoAdvance) {
                onEpisodeChange()
            }
        }
    }
}

fun DisposableEffectScope.attachShortsFeedListener(
    player: ExoPlayer,
    autoAdvance: Boolean,
    isActive: Boolean,
    onEpisodeChange: () -> Unit,
    isBufferingPref: MutableState<Boolean>,
    playbackReadyPref: MutableState<Boolean>
): DisposableEffectResult {
    // Each effect run builds its own listener, so the onDispose below removes exactly the instance
    // added here.
    val listener = ShortsFeedItemListener(isActive, autoAdvance, onEpisodeChange, isBufferingPref, playbackReadyPref)
    player.addListener(listener)
    // Loop the episode unless playback moves on to the next one when it ends
    player.repeatMode = if (!autoAdvance) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
    // Detaching on dispose stops a listener holding old flags or an old callback from firing after
    // the effect leaves or restarts.
    return onDispose { player.removeListener(listener) }
}

fun DisposableEffectScope.releaseShortsPlayer(player: ExoPlayer): DisposableEffectResult {
    // The player is released when this effect is disposed, so it must not be used afterwards.
    return onDispose { player.release() }
}

@OptIn(UnstableApi::class)
fun createShortsPlayerView(player: ExoPlayer, ctx: Context): PlayerView {
    val view = PlayerView(ctx)
    view.player = player
    // With the built-in controller off, only the feed's own overlays show. ZOOM fills the view and
    // crops the video instead of letterboxing it.
    view.useController = false
    view.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
    return view
}

fun toggleShortEpisodeLike(model: StreamingViewModel, episode: ShortEpisode) {
    model.toggleLikeShortEpisode(episode.id)
}

fun toggleShortSeriesSave(model: StreamingViewModel, series: ShortSeries) {
    model.toggleSaveShortSeries(series.id)
}

fun shareShortsSeries(context: Context, series: ShortSeries, episode: ShortEpisode) {
    // The shared text carries a link built from the series id and episode number, and the chooser
    // lets the user pick the target app.
    val intent = Intent().apply {
        action = Intent.ACTION_SEND
        val shareUrl = "https://media.example/watch/series/${series.id}?ep=${episode.episodeNumber}"
        putExtra(Intent.EXTRA_TEXT, "Watch \"${series.title}\" on StreamBox:\n$shareUrl")
        type = "text/plain"
    }
    context.startActivity(Intent.createChooser(intent, "Share Series Short"))
}

fun shotSubtitlesControlStub(context: Context, isSubEnabled: MutableState<Boolean>) {
    // Flips the subtitle flag and reports the new state
    isSubEnabled.value = !isSubEnabled.value
    // The toast reads the flag after the flip, so it reports the new state.
    Toast.makeText(
        context,
        if (isSubEnabled.value) "Subtitles (CC) Enabled" else "Subtitles (CC) Disabled",
        Toast.LENGTH_SHORT
    ).show()
}

@Composable
fun ShortsEpisodeLabelSubtitle(
    series: ShortSeries,
    ep: ShortEpisode
) {
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Small playlist icon
        Icon(
            imageVector = Icons.AutoMirrored.Filled.PlaylistPlay,
            contentDescription = null,
            tint = Color.White,
            modifier = Modifier.size(20.dp)
        )
        Spacer(modifier = Modifier.width(6.dp))
        
        // Series title
        Text(
            text = "${series.title} -",
            color = Color.White,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f, fill = false)
        )
        
        // The title's non-filling weight and this flexible spacer let a long title shrink to an
        // ellipsis while the count stays at the right. The count's denominator is the larger of
        // totalEpisodes and the loaded list size: episode 3 with totalEpisodes 0 and 8 loaded
        // shows "3/8", and with totalEpisodes 20 it shows "3/20".
        Spacer(modifier = Modifier.weight(1f))
        
        // Episode index x/y
        Text(
            text = "${ep.episodeNumber}/${series.totalEpisodes.coerceAtLeast(series.episodes.size)}",
            color = Color.White.copy(alpha = 0.95f),
            fontSize = 13.sp,
            fontWeight = FontWeight.Normal
        )
        
        Spacer(modifier = Modifier.width(4.dp))
        
        // Dropdown arrow
        Icon(
            imageVector = Icons.Filled.ArrowDropDown,
            contentDescription = null,
            tint = Color.White,
            modifier = Modifier.size(20.dp)
        )
    }
}

/**
 * The three boxes stack in the caller's BoxWithConstraints: the track, then the fill, then the
 * thumb.
 */
@Composable
fun BoxWithConstraintsScope.ShortsCustomProgressLine(progress: Float) {
    // maxWidth comes from the enclosing constraints and sets how far the thumb can travel.
    val totalW = maxWidth
    val barH = 2.5.dp
    val accentColor = Color(0xFFE50914)
    
    // Progress track background
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(barH)
            .background(Color.White.copy(alpha = 0.35f))
    )
    
    // Active progress lane
    Box(
        modifier = Modifier
            .fillMaxWidth(progress.coerceIn(0f, 1f))
            .height(barH)
            .background(accentColor)
    )
    
    // Round drag handle thumb
    val handleSize = 12.dp
    // Subtracting the handle size keeps the thumb inside the bar. With a 300dp width and progress
    // 0.5 the offset is (300 − 12) × 0.5 = 144dp, and progress 1 gives 288dp.
    val handleOffset = ((totalW - handleSize) * progress.coerceIn(0f, 1f))
    Box(
        modifier = Modifier
            .offset(x = handleOffset)
            .size(handleSize)
            .background(accentColor, shape = CircleShape)
    )
}
