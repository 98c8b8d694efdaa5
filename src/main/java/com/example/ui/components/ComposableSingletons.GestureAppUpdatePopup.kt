/*
 * Provides reusable button contents for an app update popup: some are plain labels, others pair an
 * icon and a label in a row. Each is a top-level RowScope lambda created once, so a Row-based
 * button content slot can take it directly. Labels that set no color take the content color
 * supplied by the enclosing button.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.InstallMobile
import androidx.compose.material.icons.filled.OpenInBrowser
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal val cancelDownloadText: @Composable RowScope.() -> Unit = {
    Text("Cancel Download", color = Color(0xFFEF5350), fontSize = 12.sp)
}

/**
 * A null content description leaves the icon unannounced, and the text beside it names the action;
 * the 8 dp spacer keeps the two apart inside the row.
 */
internal val installUpdateButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Filled.InstallMobile, null, tint = Color.White)
    Spacer(Modifier.width(8.dp))
    Text("Install Update Now", fontSize = 14.sp, fontWeight = FontWeight.Bold)
}

/**
 * Icon and text use the same color value, so the row reads as one link-style action.
 */
internal val downloadInBrowserContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Filled.OpenInBrowser, null, modifier = Modifier.size(15.dp), tint = Color(0xFF64B5F6))
    Spacer(Modifier.width(6.dp))
    Text("Download directly in Browser", color = Color(0xFF64B5F6), fontSize = 12.sp)
}

/**
 * No color or size is set, so the label takes its style and color from the button that hosts it.
 */
internal val retryUpdateText: @Composable RowScope.() -> Unit = {
    Text("Retry Update")
}

internal val laterText: @Composable RowScope.() -> Unit = {
    Text("Later", fontSize = 13.sp)
}

internal val updateNowButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Filled.Download, null, modifier = Modifier.size(18.dp), tint = Color.White)
    Spacer(Modifier.width(6.dp))
    Text("Update Now", fontSize = 13.sp, fontWeight = FontWeight.Bold)
}
