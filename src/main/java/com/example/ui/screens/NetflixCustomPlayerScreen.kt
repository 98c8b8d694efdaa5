package com.example.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import com.example.data.Movie
import com.example.data.StreamingViewModel

// Full-screen player for a Movie's stream (ExoPlayer); the full player of area 06 is still to be written.
@Composable
fun NetflixCustomPlayerScreen(movie: Movie, isLandscapeMode: Boolean, viewModel: StreamingViewModel, onNavigateBack: () -> Unit) {
    BackHandler(onBack = onNavigateBack)
    val context = LocalContext.current
    val player = remember(movie.streamUrl) {
        ExoPlayer.Builder(context).build().apply { setMediaItem(MediaItem.fromUri(movie.streamUrl)); prepare(); playWhenReady = true }
    }
    DisposableEffect(player) { onDispose { player.release() } }
    Box(Modifier.fillMaxSize().background(Color.Black).testTag("player_screen")) {
        AndroidView(factory = { CustomVideoPlayerView(it).also { v -> v.player = player } }, modifier = Modifier.fillMaxSize())
        IconButton(onClick = onNavigateBack, modifier = Modifier.align(Alignment.TopStart)) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
        }
    }
}
