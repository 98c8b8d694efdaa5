/*
 * Holds fixed pieces of composable UI (a trailer badge, toolbar and player icons, and button
 * labels) as lambda values in one object, so callers can pass them as slot content without
 * building new ones each time. Each value is created once, when the object is first initialized,
 * and takes no parameters. The ones typed with a RowScope receiver can only be invoked where a
 * caller supplies that scope.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Cast
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PlayCircleFilled
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object `ComposableSingletons$MoviesSeriesScreensKt` {

    /**
     * Lays out a red play-circle icon, a 6 dp gap and a bold white caption side by side, all
     * centred vertically inside the padded row.
     */
    val `lambda$_472522594`: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Filled.PlayCircleFilled, contentDescription = "Play Trailer", modifier = Modifier.size(28.dp), tint = Color(0xFFE50914))
            Spacer(modifier = Modifier.width(6.dp))
            Text("Preview Trailer", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
    }

    /**
     * This icon and the next two pass a null content description, so accessibility services treat
     * them as decorative and any spoken label must come from the surrounding control.
     */
    val `lambda$509348363`: @Composable () -> Unit = {
        Icon(Icons.Filled.Settings, contentDescription = null, tint = Color.White)
    }

    val `lambda$_171555806`: @Composable () -> Unit = {
        Icon(Icons.Filled.ArrowBack, contentDescription = null, tint = Color.White)
    }

    val `lambda$_1841449246`: @Composable () -> Unit = {
        Icon(Icons.Filled.Cast, contentDescription = null, tint = Color.White)
    }

    /**
     * Unlike the three icons above, this one carries its own spoken description.
     */
    val `lambda$_1324161749`: @Composable () -> Unit = {
        Icon(Icons.Filled.Close, contentDescription = "Exit Player", tint = Color.White)
    }

    /**
     * Half-transparent white makes this label look dimmed beside the solid black, bold label
     * below.
     */
    val `lambda$2021597606`: @Composable RowScope.() -> Unit = {
        Text("Start Over", color = Color.White.copy(alpha = 0.5f), fontSize = 11.sp)
    }

    val `lambda$1045601113`: @Composable RowScope.() -> Unit = {
        Text("Resume VOD", color = Color.Black, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * Renders nothing, for a slot that requires composable content where nothing should appear.
     */
    val `lambda$1111567629`: @Composable () -> Unit = {}

    /**
     * With no color given, the text takes its color from the surrounding style or content color.
     */
    val `lambda$_424417799`: @Composable RowScope.() -> Unit = {
        Text("Stream Next Episode Now", fontWeight = FontWeight.Bold)
    }
}
