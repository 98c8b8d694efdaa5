/*
 * Two full-screen composables that stand in for dialogs. Each registers itself through the
 * callback in LocalImmersiveDestinationController while it stays in composition, under a random
 * id, and routes system back presses to onDismissRequest. FullScreenContentScreen only paints a
 * background and hosts caller content. FullScreenPromptScreen lays out a header with a back button
 * and title, a content area that stretches, and a bottom row of buttons.
 */
package com.example.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

import com.example.ui.theme.localAppColors

import java.util.UUID

/**
 * Receives a destination id and an on/off flag. The default is a no-op, so these screens still
 * compose when nothing provides a controller. Because it is a static local, providing a new value
 * recomposes the whole subtree instead of tracking individual reads.
 */
val LocalImmersiveDestinationController = staticCompositionLocalOf<(String, Boolean) -> Unit> {
    { _, _ -> }
}

/**
 * Full-screen container that registers itself as an immersive destination while it is shown
 * and calls [onDismissRequest] on back press.
 */
@Composable
fun FullScreenContentScreen(
    onDismissRequest: () -> Unit,
    properties: DialogProperties = DialogProperties(),
    containerColor: Color = localAppColors.current.background,
    content: @Composable () -> Unit
) {
    val setImmersive = LocalImmersiveDestinationController.current
    // remember keeps one id for the life of this instance, so the true and false calls below refer
    // to the same id. A new id on every recomposition would restart the effect each time.
    val destinationId = remember { "screen_${UUID.randomUUID()}" }
    // Takes the system back press so onDismissRequest runs instead of the default back navigation.
    BackHandler(onBack = onDismissRequest)

    // Keyed on both the id and the callback. If a different controller is provided, onDispose
    // sends false to the old callback before the new one receives true.
    DisposableEffect(destinationId, setImmersive) {
        setImmersive(destinationId, true)
        onDispose { setImmersive(destinationId, false) }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(containerColor)
            .imePadding(),
    ) {
        content()
    }
}

/**
 * Full-screen prompt with a back button and title row, a content area and a button row.
 * Registers itself as an immersive destination while it is shown.
 */
@Composable
fun FullScreenPromptScreen(
    onDismissRequest: () -> Unit,
    confirmButton: @Composable () -> Unit,
    title: (@Composable () -> Unit)? = null,
    text: (@Composable () -> Unit)? = null,
    dismissButton: @Composable () -> Unit = {},
    containerColor: Color = MaterialTheme.colorScheme.surface,
    shape: Shape = RoundedCornerShape(0.dp),
    tonalElevation: Dp = 0.dp,
    modifier: Modifier = Modifier,
) {
    val colors = localAppColors.current
    val setImmersive = LocalImmersiveDestinationController.current
    // The prompt_ prefix keeps these ids apart from the screen_ ids above, although both use
    // random UUIDs.
    val destinationId = remember { "prompt_${UUID.randomUUID()}" }
    BackHandler(onBack = onDismissRequest)

    DisposableEffect(destinationId, setImmersive) {
        setImmersive(destinationId, true)
        onDispose { setImmersive(destinationId, false) }
    }

    // The background is drawn before the inset and IME padding, so the colour reaches the screen
    // edges while the children stay clear of system bars and the keyboard.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(containerColor)
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .imePadding(),
    ) {
        // The caller's modifier applies to this inner Column, inside the inset padding, not to the
        // outer Box.
        Column(
            modifier = modifier
                .fillMaxSize()
                .background(containerColor),
        ) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(containerColor)
                    .padding(start = 12.dp, top = 8.dp, end = 16.dp, bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onDismissRequest) {
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "Back",
                        tint = colors.textPrimary,
                    )
                }
                // The weight lets the title take all the width left after the back button. A null
                // title leaves that space empty.
                Box(Modifier.weight(1f)) {
                    title?.invoke()
                }
            }
            HorizontalDivider(color = colors.border.copy(alpha = 0.55f))

            // A filling weight of 1 stretches the content area between the two dividers, which
            // pins the button row to the bottom.
            Box(
                Modifier
                    .weight(1f, true)
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 16.dp),
            ) {
                text?.invoke()
            }

            HorizontalDivider(color = colors.border.copy(alpha = 0.55f))

            Row(
                Modifier
                    .fillMaxWidth()
                    .background(containerColor)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                dismissButton()
                // The 8 dp gap stays even when dismissButton keeps its empty default, so
                // confirmButton sits slightly left of the end padding.
                Spacer(Modifier.width(8.dp))
                confirmButton()
            }
        }
    }
}
