package com.example.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.PlayCircleOutline
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Background shown behind a list item while it is swiped to be deleted.
private val swipeDeleteBackgroundA: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxSize()
                .background(Color(0xFFFF3366).copy(alpha = 0.8f), RoundedCornerShape(12.dp)),
            contentAlignment = Alignment.CenterEnd) {
        // Decorative icon with no content description; CenterEnd alignment with end padding keeps
        // it 20dp in from the trailing edge.
        Icon(imageVector = Icons.Filled.Delete, contentDescription = null, tint = Color.White, modifier = Modifier.padding(end = 20.dp))
    }
}
private val deleteIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Delete,
        contentDescription = "Delete",
        modifier = Modifier.size(18.dp),
        tint = Color.Red.copy(alpha = 0.6f)
    )
}
private val playOfflineIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.PlayCircle,
        contentDescription = "Play offline",
        modifier = Modifier.size(32.dp),
        tint = Color(0xFF00E676)
    )
}
/**
 * Outline variant at 28dp, a little smaller than the 32dp offline play icon.
 */
private val playWhileDownloadingOutlineIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.PlayCircleOutline,
        contentDescription = "Play while downloading",
        modifier = Modifier.size(28.dp),
        tint = Color(0xFF00E676)
    )
}
private val playWhileDownloadingIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.PlayArrow, contentDescription = "Play While Downloading", modifier = Modifier.size(18.dp), tint = Color(0xFF00E676))
}
/**
 * Draws the same background as swipeDeleteBackgroundA and swipeDeleteBackgroundC, so a colour or
 * shape change must be made in all three.
 */
private val swipeDeleteBackgroundB: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
    Box(
        modifier = Modifier.fillMaxSize()
            .background(Color(0xFFFF3366).copy(alpha = 0.8f), RoundedCornerShape(12.dp)),
        contentAlignment = Alignment.CenterEnd) { Icon(
        imageVector = Icons.Filled.Delete,
        contentDescription = null,
        tint = Color.White,
        modifier = Modifier.padding(end = 20.dp)
    ) }
}
/**
 * Same icon and 32dp size as playOfflineIcon, with a darker green tint.
 */
private val playOfflineIconDark: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.PlayCircle,
        contentDescription = "Play offline",
        modifier = Modifier.size(32.dp),
        tint = Color(0xFF00C853)
    )
}
/**
 * The RowScope receiver matches the content slot of a Material3 Button.
 */
private val clearAllButtonContent: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = { Text("Clear All", color = Color.White) }
private val swipeDeleteBackgroundC: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
    Box(
        modifier = Modifier.fillMaxSize()
            .background(Color(0xFFFF3366).copy(alpha = 0.8f), RoundedCornerShape(12.dp)),
        contentAlignment = Alignment.CenterEnd) {
        Icon(imageVector = Icons.Filled.Delete, contentDescription = null, tint = Color.White, modifier = Modifier.padding(end = 20.dp))
    }
}
/**
 * The receiver ties this 32x2dp bar to an AnimatedVisibility scope, so it appears and disappears
 * with that block's animation.
 */
private val accentBar: @Composable AnimatedVisibilityScope.() -> Unit = {
    Box(modifier = Modifier.width(32.dp).height(2.dp).background(Color(0xFF00FFC4)))
}
/**
 * Content for AnimatedVisibility; the receiver means it can only be used inside that scope. A zero
 * corner radius lets the red card run edge to edge across the full width.
 */
private val offlineBanner: @Composable AnimatedVisibilityScope.() -> Unit = {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(0.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color(0xFFE50914)
        )
    ) {
        // spacedBy puts 8dp only between the icon and the text, not before or after them.
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // No content description, because the text beside it already states the offline status
            // and a screen reader would say it twice.
            Icon(
                imageVector = Icons.Filled.CloudOff,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = Color.White
            )
            Text(
                text = "Device is completely offline. Only downloaded files and saved playlists are accessible.",
                color = Color.White,
                fontSize = 10.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}
