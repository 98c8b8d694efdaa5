/*
 * Builds fixed pieces of UI content for a video screen: player control icons, download format
 * labels, quality badges, download dialog button contents, a gradient banner row and a loading
 * row. Every property is a finished content slot that takes no parameters and reads no state, so
 * its appearance is set entirely by the values written inside it. The properties do not refer to
 * each other, and nothing must be called in any order. Colors left unset inherit whatever content
 * color surrounds the slot where it is placed.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Audiotrack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.PictureInPicture
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Each lambda here captures nothing, so one instance is built when the object loads and every call
 * site shares it instead of allocating a new one on each recomposition. The integer passed to
 * composableLambdaInstance is that lambda's group key and matches its property name, so keep the
 * two paired. The casts give back the plain function type the callers expect, which is why
 * unchecked casts are suppressed.
 * The lambdas with a RowScope or LazyItemScope receiver are plain lambdas: a lambda instance is no
 * three-argument function, so casting one failed as the object loaded.
 */
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$PlayTubeScreenKt` {
    // Empty content slot.
    internal val `lambda$700648089`: @Composable () -> Unit =
        composableLambdaInstance(700648089, false, @Composable {
        }) as @Composable () -> Unit

    /**
     * Rewind and fast forward both use 26dp icons, so the two seek buttons match; change their
     * sizes together.
     */
    internal val `lambda$-2140099905`: @Composable () -> Unit =
        composableLambdaInstance(-2140099905, false, @Composable {
            Icon(
                imageVector = Icons.Filled.Replay10,
                contentDescription = "Rewind 10 seconds",
                modifier = Modifier.size(26.dp),
                tint = Color.White,
            )
        }) as @Composable () -> Unit

    /**
     * Same size and tint as the rewind icon; only the vector and its spoken label differ.
     */
    internal val `lambda$2047403767`: @Composable () -> Unit =
        composableLambdaInstance(2047403767, false, @Composable {
            Icon(
                imageVector = Icons.Filled.Forward10,
                contentDescription = "Fast Forward 10 seconds",
                modifier = Modifier.size(26.dp),
                tint = Color.White,
            )
        }) as @Composable () -> Unit

    /**
     * Same vector and label as the 24dp fullscreen slot further down; the two are separate
     * instances only because their sizes differ.
     */
    internal val `lambda$-2010650159`: @Composable () -> Unit =
        composableLambdaInstance(-2010650159, false, @Composable {
            Icon(
                imageVector = Icons.Filled.Fullscreen,
                contentDescription = "Fullscreen",
                modifier = Modifier.size(20.dp),
                tint = Color.White,
            )
        }) as @Composable () -> Unit

    /**
     * Without a size modifier, Material3 Icon falls back to its default size. This slot and the
     * next share the label "Exit Fullscreen", so screen readers announce both the same way even
     * though they draw different glyphs.
     */
    internal val `lambda$-1935316140`: @Composable () -> Unit =
        composableLambdaInstance(-1935316140, false, @Composable {
            // An AutoMirrored vector flips horizontally in right-to-left layouts, so the arrow
            // always points toward the reading start.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Exit Fullscreen",
                tint = Color.White,
            )
        }) as @Composable () -> Unit

    internal val `lambda$1682797379`: @Composable () -> Unit =
        composableLambdaInstance(1682797379, false, @Composable {
            Icon(
                imageVector = Icons.Filled.FullscreenExit,
                contentDescription = "Exit Fullscreen",
                tint = Color.White,
            )
        }) as @Composable () -> Unit

    /**
     * At 28dp this is the largest icon in the object.
     */
    internal val `lambda$-2012305379`: @Composable () -> Unit =
        composableLambdaInstance(-2012305379, false, @Composable {
            Icon(
                imageVector = Icons.Filled.KeyboardArrowDown,
                contentDescription = "Minimize to Mini-player",
                modifier = Modifier.size(28.dp),
                tint = Color.White,
            )
        }) as @Composable () -> Unit

    /**
     * White, 24dp close icon labeled "Close Video". It differs from the LightGray, default-size
     * close icon below, so the two are not interchangeable.
     */
    internal val `lambda$737145428`: @Composable () -> Unit =
        composableLambdaInstance(737145428, false, @Composable {
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = "Close Video",
                modifier = Modifier.size(24.dp),
                tint = Color.White,
            )
        }) as @Composable () -> Unit

    /**
     * The label here is the short "PiP", which is what accessibility services will read aloud.
     */
    internal val `lambda$681959372`: @Composable () -> Unit =
        composableLambdaInstance(681959372, false, @Composable {
            Icon(
                imageVector = Icons.Filled.PictureInPicture,
                contentDescription = "PiP",
                modifier = Modifier.size(22.dp),
                tint = Color.White,
            )
        }) as @Composable () -> Unit

    internal val `lambda$-328706675`: @Composable () -> Unit =
        composableLambdaInstance(-328706675, false, @Composable {
            Icon(
                imageVector = Icons.Filled.Fullscreen,
                contentDescription = "Fullscreen",
                modifier = Modifier.size(24.dp),
                tint = Color.White,
            )
        }) as @Composable () -> Unit

    /**
     * LightGray instead of white and no size modifier, so it renders at Icon's default size with a
     * dimmer tint than the player controls.
     */
    internal val `lambda$-642967941`: @Composable () -> Unit =
        composableLambdaInstance(-642967941, false, @Composable {
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = "Close",
                tint = Color.LightGray,
            )
        }) as @Composable () -> Unit

    internal val `lambda$1831889199`: @Composable () -> Unit =
        composableLambdaInstance(1831889199, false, @Composable {
            // Icon and label sit 6dp apart and are centered vertically. The Movie/MP4 and
            // Audiotrack/MP3 slots share this layout exactly.
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The description is null because the text beside it already names the option; a
                // description here would make screen readers say it twice. No tint is given, so
                // the icon takes the surrounding content color.
                Icon(
                    imageVector = Icons.Filled.Movie,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                )
                // No color is set, so the label follows the surrounding content color together
                // with the icon.
                Text(
                    "Video (MP4)",
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }) as @Composable () -> Unit

    internal val `lambda$-80811290`: @Composable () -> Unit =
        composableLambdaInstance(-80811290, false, @Composable {
            // Mirrors the video option row; keep spacing, icon size and text style in step with
            // it.
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = Icons.Filled.Audiotrack,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                )
                // 12sp bold, the same as the "Video (MP4)" label, so both options read as a
                // matched pair.
                Text(
                    "Audio (MP3)",
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }) as @Composable () -> Unit

    internal val `lambda$-1449959089`: @Composable () -> Unit =
        composableLambdaInstance(-1449959089, false, @Composable {
            // The badge draws no background of its own; any fill behind this white 8sp text comes
            // from outside this slot. The 5dp by 2dp padding sets the badge's inner margins.
            Text(
                "RECOMMENDED",
                modifier = Modifier.padding(horizontal = 5.dp, vertical = 2.dp),
                color = Color.White,
                fontSize = 8.sp,
                fontWeight = FontWeight.ExtraBold,
            )
        }) as @Composable () -> Unit

    internal val `lambda$85716056`: @Composable () -> Unit =
        composableLambdaInstance(85716056, false, @Composable {
            // Same style as the "RECOMMENDED" badge; both must stay identical for the badges to
            // line up.
            Text(
                "BEST QUALITY",
                modifier = Modifier.padding(horizontal = 5.dp, vertical = 2.dp),
                color = Color.White,
                fontSize = 8.sp,
                fontWeight = FontWeight.ExtraBold,
            )
        }) as @Composable () -> Unit

    /**
     * The RowScope receiver fits a Material3 button content slot. The icon has no tint, so it
     * takes the button's content color, while the text is forced to white. The 6dp Spacer matches
     * the gap used in the format option rows.
     */
    internal val `lambda$-1238653716`: @Composable RowScope.() -> Unit =
        {
            Icon(
                imageVector = Icons.Filled.Download,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
            )
            Spacer(Modifier.width(6.dp))
            Text(
                "Start Download",
                color = Color.White,
                fontWeight = FontWeight.Bold,
            )
        }

    /**
     * LightGray keeps the secondary action visually quieter than the white "Start Download" label.
     */
    internal val `lambda$406277626`: @Composable RowScope.() -> Unit =
        {
            Text(
                "Cancel",
                color = Color.LightGray,
            )
        }

    /**
     * Full-width 110dp list item with no content, only a background. Brush.linearGradient with no
     * offsets runs from the top-left corner to the bottom-right, so the 35% alpha red stop lands
     * at the bottom-right corner.
     */
    internal val `lambda$543211837`: @Composable LazyItemScope.() -> Unit =
        {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(110.dp)
                    .background(
                        brush = Brush.linearGradient(
                            colors = listOf(
                                Color(0xFF141414),
                                Color(0xFF140C1D),
                                Color(0xFFE50914).copy(alpha = 0.35f),
                            ),
                        ),
                    ),
            )
        }

    // Empty content slot.
    internal val `lambda$-492153671`: @Composable () -> Unit =
        composableLambdaInstance(-492153671, false, @Composable {
        }) as @Composable () -> Unit

    /**
     * The 40dp padding applies on every side, adding 80dp of height around the spinner's own size.
     * The item also fills the list width, so the spinner stays centered.
     */
    internal val `lambda$-73798014`: @Composable LazyItemScope.() -> Unit =
        {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(40.dp),
                contentAlignment = Alignment.Center,
            ) {
                // This is the gradient's third color at full opacity; change both together to keep
                // the accent consistent.
                CircularProgressIndicator(
                    color = Color(0xFFE50914),
                )
            }
        }
}
