/*
 * Defines small composable fragments for a video player screen's controls, dialogs and sheets:
 * icons, button labels, icon-and-text rows, gradient scrims and sheet drag handles. None takes
 * parameters or holds state; each emits fixed UI with hardcoded text, sizes and colors, so callers
 * supply behavior by placing them inside buttons, sheets or animated containers. Functions
 * declared on RowScope or AnimatedVisibilityScope can be called only inside those receivers, such
 * as a Button's content lambda or an AnimatedVisibility block, though none of them uses the
 * receiver's members. Several pairs render identical output, so a visual change to one has to be
 * repeated in its twin.
 */
package com.example.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.HighQuality
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Uses the default icon size, so it takes whatever size the enclosing icon button or layout gives
 * it; the content description is what accessibility services announce.
 */
@Composable
internal fun exitFullscreenIcon() {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Exit Fullscreen", tint = Color.White)
}

@Composable
internal fun returnToMovieRow() {
    // The 12dp and 6dp padding sets the row's own size, so any background or shape a caller draws
    // behind it gets this inset around the 14dp icon and 11sp label.
    Row(Modifier.padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Icon(Icons.Default.Close, "Return", modifier = Modifier.size(14.dp), tint = Color(0xFFE50914)); Text("Return to Movie", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Three colour stops fade from dark at the top to clear in the middle and dark again at the
 * bottom, so controls at both edges stay legible over video; fillMaxSize means it covers whatever
 * bounds the caller gives it. At 0.85 top and 0.88 bottom alpha it is darker than
 * lightGradientScrim.
 */
@Composable
internal fun AnimatedVisibilityScope.topGradientScrim() {
    Box(modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.85f), Color.Transparent, Color.Black.copy(alpha = 0.88f)))))
}

/**
 * Same icon and description as exitFullscreenIcon, but pinned at 26dp instead of inheriting a
 * size.
 */
@Composable
internal fun exitFullscreenIconLarge() {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Exit Fullscreen", modifier = Modifier.size(26.dp), tint = Color.White)
}

@Composable
internal fun lockOpenIcon() {
    // Draws an open padlock while announcing "Lock", so the picture and the spoken description
    // can't be changed together by editing one of them.
    Icon(Icons.Default.LockOpen, "Lock", modifier = Modifier.size(22.dp), tint = Color.White)
}

/**
 * Identical to qualityIcon22 apart from its 24dp size.
 */
@Composable
internal fun qualityIcon24() {
    Icon(Icons.Filled.HighQuality, "Quality", modifier = Modifier.size(24.dp), tint = Color.White)
}

@Composable
internal fun screenLockedRow() {
    Row(Modifier.padding(horizontal = 18.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // A null description leaves screen readers to read only the text. The icon's amber tint
        // sets this row apart from the rows that use the shared accent colour.
        Icon(Icons.Default.Lock, null, modifier = Modifier.size(18.dp), tint = Color(0xFFFFD54F)); Text("Screen Locked • Tap to Unlock", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
internal fun returnToMovieRowAlt() {
    // Renders exactly what returnToMovieRow renders; keep the two in step.
    Row(Modifier.padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Icon(Icons.Default.Close, "Return", modifier = Modifier.size(14.dp), tint = Color(0xFFE50914)); Text("Return to Movie", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
internal fun AnimatedVisibilityScope.lightGradientScrim() {
    // Lighter variant of topGradientScrim with 0.75 top and 0.85 bottom alpha and the same
    // three-stop shape.
    Box(modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.75f), Color.Transparent, Color.Black.copy(alpha = 0.85f)))))
}

@Composable
internal fun backIcon() {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", modifier = Modifier.size(24.dp), tint = Color.White)
}

@Composable
internal fun qualityIcon22() {
    Icon(Icons.Filled.HighQuality, "Quality", modifier = Modifier.size(22.dp), tint = Color.White)
}

@Composable
internal fun episodesIcon() {
    Icon(Icons.Filled.List, "Episodes", modifier = Modifier.size(22.dp), tint = Color.White)
}

@Composable
internal fun sendIcon() {
    // Icons.Default is an alias of Icons.Filled, and this Send icon is not the auto-mirrored one,
    // so it does not flip in right-to-left layouts.
    Icon(Icons.Default.Send, "Send", modifier = Modifier.size(18.dp), tint = Color.White)
}

@Composable
internal fun RowScope.cancelButtonLabel() {
    Text("Cancel", color = Color.White)
}

/**
 * This row, playbackSpeedRow and subtitlesRow share one layout: an accent-tinted icon with no
 * description, an 8dp gap and a 17sp bold title.
 */
@Composable
internal fun selectStreamQualityRow() {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Icon(Icons.Filled.HighQuality, null, tint = Color(0xFFE50914)); Text("Select Stream Quality", color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
internal fun RowScope.closeButtonLabel() {
    Text("Close", color = Color.White)
}

@Composable
internal fun playbackSpeedRow() {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Icon(Icons.Default.Speed, null, tint = Color(0xFFE50914)); Text("Playback Speed", color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
internal fun RowScope.closeButtonLabelAlt() {
    Text("Close", color = Color.White)
}

@Composable
internal fun subtitlesRow() {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Icon(Icons.Default.Subtitles, null, tint = Color(0xFFE50914)); Text("Subtitles & Audio", color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
internal fun RowScope.applySettingsLabel() {
    Text("Apply Settings", color = Color.White, fontWeight = FontWeight.Bold)
}

/**
 * DragHandle is experimental Material 3 API, which is why the opt-in is needed; dragHandleAlt
 * below is identical.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun dragHandle() {
    BottomSheetDefaults.DragHandle(color = Color.White.copy(alpha = 0.35f))
}

@Composable
internal fun reviewPlaceholderText() {
    // 40% white alpha keeps this hint visually distinct from text the user has typed.
    Text("Write your thoughts about this movie (optional)...", color = Color.White.copy(alpha = 0.4f), fontSize = 13.sp)
}

@Composable
internal fun RowScope.outlinedCancelLabel() {
    // 80% alpha makes Cancel visually weaker than the full-white Submit Review label.
    Text("Cancel", color = Color.White.copy(alpha = 0.8f))
}

@Composable
internal fun RowScope.submitReviewLabel() {
    Text("Submit Review", color = Color.White, fontWeight = FontWeight.Bold)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun dragHandleAlt() {
    BottomSheetDefaults.DragHandle(color = Color.White.copy(alpha = 0.35f))
}

@Composable
internal fun RowScope.doneLabel() {
    Text("Done", color = Color.White)
}

/**
 * Emits no UI; passing it into a composable slot leaves that slot empty.
 */
@Composable internal fun emptyPlaceholderA() {}

@Composable internal fun emptyPlaceholderB() {}

@Composable
internal fun closeIconDim() { Icon(Icons.Default.Close, "Close", tint = Color.White.copy(alpha = 0.7f)) }

@Composable
internal fun RowScope.goBackLabel() { Text("Go Back", color = Color.White) }

@Composable
internal fun RowScope.retryLabel() { Text("Retry", color = Color.White) }

@Composable
internal fun RowScope.claimLabel() {
    // No colour is set, so the text takes LocalContentColor from its container, such as a Button's
    // content colour.
    Text("Claim & Continue ✓", fontSize = 11.sp, fontWeight = FontWeight.Black)
}

@Composable
internal fun RowScope.visitSponsorRow() {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // The 15dp icon and the 6dp gap keep the icon scaled to the 12sp label.
        Icon(Icons.Default.OpenInNew, null, modifier = Modifier.size(15.dp), tint = Color.White)
        Text("Visit Sponsor Offer ↗", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}
