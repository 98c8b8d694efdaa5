/*
 * Holds fixed UI pieces (field labels, button contents and icons) as composable lambdas in
 * top-level vals. Each lambda is built once and then shared by every caller. None of them reads
 * state, theme or parameters, so each always draws the same thing. Lambdas typed `() -> Unit` fill
 * plain slots such as labels or icons. Those typed `RowScope.() -> Unit` match the content
 * parameter of Material 3 buttons, which lays its children out in a row.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack as AutoMirroredArrowBack
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.OpenInBrowser
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Lambdas here are for components that don't need state/theme/params.

internal val gatewayBaseUrlLabel: @Composable () -> Unit = {
    @Suppress("DEPRECATION")
    Text("Gateway base URL")
}

/**
 * The text color is fixed to white here rather than taken from the surrounding content color.
 */
internal val connectButtonContent: @Composable RowScope.() -> Unit = {
    @Suppress("DEPRECATION")
    Text("Connect", color = Color.White)
}

/**
 * This label is smaller than the other button labels: 12sp and semi-bold, while Connect uses the
 * default text size.
 */
internal val searchButtonContent: @Composable RowScope.() -> Unit = {
    @Suppress("DEPRECATION")
    Text(
        "Search",
        color = Color.White,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold
    )
}

internal val retryConnectionButtonContent: @Composable RowScope.() -> Unit = {
    @Suppress("DEPRECATION")
    Text("Retry connection", color = Color.White)
}

/**
 * Field labels carry no styling of their own, so they take the text style the enclosing slot
 * provides.
 */
internal val titleOptionalLabel: @Composable () -> Unit = {
    @Suppress("DEPRECATION")
    Text("Title (optional)")
}

internal val uploadPasscodeLabel: @Composable () -> Unit = {
    @Suppress("DEPRECATION")
    Text("Upload passcode (if configured)")
}

/**
 * The icon keeps Icon's default 24dp size, and a 4dp spacer separates it from the label.
 */
internal val uploadButtonContent: @Composable RowScope.() -> Unit = {
    @Suppress("DEPRECATION")
    Icon(Icons.Default.CloudUpload, contentDescription = null)
    Spacer(modifier = Modifier.width(4.dp))
    @Suppress("DEPRECATION")
    Text("Upload", color = Color.White)
}

/**
 * This is a compact variant: the icon shrinks to 16dp and the text to 11sp. No color is set, so
 * both follow the button's content color.
 */
internal val webPlayerButtonContent: @Composable RowScope.() -> Unit = {
    @Suppress("DEPRECATION")
    Icon(
        imageVector = Icons.Default.OpenInBrowser,
        contentDescription = null,
        modifier = Modifier.size(16.dp)
    )
    Spacer(modifier = Modifier.width(4.dp))
    @Suppress("DEPRECATION")
    Text("Web player", fontSize = 11.sp)
}

/**
 * It uses the same layout and sizes as webPlayerButtonContent, with the download icon in place of
 * the browser icon.
 */
internal val downloadButtonContent: @Composable RowScope.() -> Unit = {
    @Suppress("DEPRECATION")
    Icon(
        imageVector = Icons.Default.Download,
        contentDescription = null,
        modifier = Modifier.size(16.dp)
    )
    Spacer(modifier = Modifier.width(4.dp))
    @Suppress("DEPRECATION")
    Text("Download", fontSize = 11.sp)
}

/**
 * The inner Row centers the icon and text vertically inside the button's own row.
 */
internal val loadStreamResolutionsButtonContent: @Composable RowScope.() -> Unit = {
    @Suppress("DEPRECATION")
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The icon is tinted white explicitly, to match the white bold label.
        @Suppress("DEPRECATION")
        Icon(Icons.Default.PlayArrow, contentDescription = null, tint = Color.White)
        @Suppress("DEPRECATION")
        Spacer(modifier = Modifier.width(4.dp))
        @Suppress("DEPRECATION")
        Text("Load Stream Resolutions", color = Color.White, fontWeight = FontWeight.Bold)
    }
}

/**
 * This is the non-mirrored arrow, so it points left even in right-to-left layouts. "Back" is the
 * text that accessibility services read out.
 */
internal val backIcon: @Composable () -> Unit = {
    @Suppress("DEPRECATION")
    Icon(Icons.Filled.ArrowBack, "Back", tint = Color.White)
}

/**
 * The arguments are positional: the description, then a 36dp size modifier, then the white tint.
 */
internal val rewindIcon: @Composable () -> Unit = {
    @Suppress("DEPRECATION")
    Icon(Icons.Filled.Replay10, "Rewind 10s", Modifier.size(36.dp), Color.White)
}

internal val forwardIcon: @Composable () -> Unit = {
    @Suppress("DEPRECATION")
    Icon(Icons.Filled.Forward10, "Forward 10s", Modifier.size(36.dp), Color.White)
}

/**
 * It draws exactly what backIcon draws, but as a separate lambda instance. The next two likewise
 * repeat rewindIcon and forwardIcon.
 */
internal val secondBackIcon: @Composable () -> Unit = {
    @Suppress("DEPRECATION")
    Icon(Icons.Filled.ArrowBack, "Back", tint = Color.White)
}

internal val secondRewindIcon: @Composable () -> Unit = {
    @Suppress("DEPRECATION")
    Icon(Icons.Filled.Replay10, "Rewind 10s", Modifier.size(36.dp), Color.White)
}

internal val secondForwardIcon: @Composable () -> Unit = {
    @Suppress("DEPRECATION")
    Icon(Icons.Filled.Forward10, "Forward 10s", Modifier.size(36.dp), Color.White)
}

/**
 * White at 0.6 alpha draws the label at 60% opacity, dimmer than the other white labels.
 */
internal val cancelButtonContent: @Composable RowScope.() -> Unit = {
    @Suppress("DEPRECATION")
    Text("Cancel", color = Color.White.copy(alpha = 0.6f))
}

/**
 * Black bold text makes this the only button label in this set not drawn in white.
 */
internal val playNowButtonContent: @Composable RowScope.() -> Unit = {
    @Suppress("DEPRECATION")
    Text("Play Now", color = Color.Black, fontWeight = FontWeight.Bold)
}

/**
 * The auto-mirrored arrow flips horizontally in right-to-left layouts, unlike the arrows in
 * backIcon and secondBackIcon.
 */
internal val backToPlayerIcon: @Composable () -> Unit = {
    @Suppress("DEPRECATION")
    Icon(
        Icons.AutoMirrored.Filled.AutoMirroredArrowBack,
        contentDescription = "Back to player",
        tint = Color.White
    )
}
