/*
 * Holds fixed icon and text composables as top-level lambda values. Each is created once, so the
 * classroom screen can pass the same instance into slot parameters instead of building a new
 * lambda on every recomposition. Plain () -> Unit values fit icon and placeholder slots, while the
 * RowScope receivers match the content slot of Material 3 buttons. None of them read state, so
 * each renders the same wherever it is placed.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.AspectRatio
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Static icon and label slots shared by the classroom screen.

internal val classroomExitFullscreenIcon: @Composable () -> Unit = { Icon(Icons.Default.ArrowBack, contentDescription = "Exit Fullscreen", modifier = Modifier.size(16.dp), tint = Color.White) }

internal val aspectRatioIcon: @Composable () -> Unit = { Icon(Icons.Default.AspectRatio, contentDescription = "Aspect Ratio", modifier = Modifier.size(16.dp), tint = Color.White) }

/**
 * The seek icons use 20.dp, larger than the 16.dp toolbar icons, and each description names its
 * 10-second step for screen readers.
 */
internal val classroomRewindIcon: @Composable () -> Unit = { Icon(Icons.Default.Replay10, contentDescription = "Rewind 10s", modifier = Modifier.size(20.dp), tint = Color.White) }

internal val classroomForwardIcon: @Composable () -> Unit = { Icon(Icons.Default.Forward10, contentDescription = "Forward 10s", modifier = Modifier.size(20.dp), tint = Color.White) }

internal val lockScreenIcon: @Composable () -> Unit = { Icon(Icons.Default.LockOpen, contentDescription = "Lock screen", modifier = Modifier.size(15.dp), tint = Color.White) }

/**
 * Uses 18.dp and a non-white tint, so it differs from the 15.dp lock icon in size and color as
 * well as glyph.
 */
internal val unlockIcon: @Composable () -> Unit = { Icon(Icons.Default.Lock, contentDescription = "Unlock", modifier = Modifier.size(18.dp), tint = Color(0xFFEF5350)) }

/**
 * Sets no color, so the text inherits whatever the hosting field provides, unlike the notes and
 * review placeholders, which force gray.
 */
internal val askPlaceholder: @Composable () -> Unit = { Text("Ask about this lesson, summary, or Bangla help...", fontSize = 11.sp) }

internal val banglaSummaryLabel: @Composable RowScope.() -> Unit = { Text("বাংলা Summary", fontSize = 11.sp) }

/**
 * Its explicit black color overrides the content color that the hosting button would otherwise
 * supply.
 */
internal val claimCertLabel: @Composable RowScope.() -> Unit = { Text("Claim Cert", color = Color.Black, fontSize = 10.sp, fontWeight = FontWeight.Bold) }

internal val checkAnswerLabel: @Composable RowScope.() -> Unit = { Text("Check Answer", fontSize = 13.sp, fontWeight = FontWeight.Bold) }

/**
 * No font size is given, so the size comes from the surrounding text style.
 */
internal val retakeExamLabel: @Composable RowScope.() -> Unit = { Text("Retake Exam", fontWeight = FontWeight.Bold) }

/**
 * Tinted gray rather than white, unlike the player control icons.
 */
internal val copyIcon: @Composable () -> Unit = { Icon(Icons.Default.ContentCopy, contentDescription = "Copy", modifier = Modifier.size(14.dp), tint = Color.Gray) }

internal val notesPlaceholder: @Composable () -> Unit = { Text("Write personal lecture insights, formulas, code snippets...", color = Color.Gray, fontSize = 11.sp) }

internal val saveNotesLabel: @Composable RowScope.() -> Unit = { Text("Save Notes", fontSize = 12.sp, fontWeight = FontWeight.Bold) }

internal val reviewPlaceholder: @Composable () -> Unit = { Text("Write your review (e.g. In-depth explanations, great course!)...", color = Color.Gray, fontSize = 11.sp) }

internal val submitReviewLabel: @Composable RowScope.() -> Unit = { Text("Submit Review", fontSize = 12.sp, fontWeight = FontWeight.Bold) }

internal val continueLearningLabel: @Composable RowScope.() -> Unit = { Text("Continue Learning", color = Color.Black, fontWeight = FontWeight.Bold) }

internal val closeLabel: @Composable RowScope.() -> Unit = { Text("Close", color = Color(0xFF78C21B)) }

/**
 * Shares its color and style with the close label and differs only in text.
 */
internal val cancelLabel: @Composable RowScope.() -> Unit = { Text("Cancel", color = Color(0xFF78C21B)) }

internal val doneLabel: @Composable RowScope.() -> Unit = { Text("Done", color = Color.Black, fontSize = 11.sp, fontWeight = FontWeight.Bold) }
