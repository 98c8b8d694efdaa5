/*
 * Supplies reusable composable pieces for a TV QR scanning screen and its manual six-digit PIN
 * fallback. These are button labels, a top-bar close icon, and the PIN dialog's title and example
 * text. Button contents are RowScope lambdas for Row-based button slots. The icon, title and
 * example are receiver-less lambdas, so they fit slots without a row scope.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal val grantCameraAccessText: @Composable RowScope.() -> Unit = {
    Text("Grant Camera Access", fontWeight = FontWeight.Bold)
}

internal val enterManuallyText: @Composable RowScope.() -> Unit = {
    Text("Enter 6-Digit Code Manually", color = Color(0xFF00E5FF))
}

/**
 * Unlike the button icons, this one carries a "Close" description, because no text accompanies it.
 */
internal val topBarCloseIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Close, contentDescription = "Close", tint = Color.White)
}

internal val cantScanContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Filled.Keyboard, contentDescription = null, modifier = Modifier.size(18.dp), tint = Color(0xFF00E5FF))
    Spacer(modifier = Modifier.width(8.dp))
    Text("Can't scan? Enter 6-digit TV PIN", color = Color.White, fontSize = 13.sp)
}

internal val rescanText: @Composable RowScope.() -> Unit = {
    Text("Rescan", color = Color(0xFFA0A5B5))
}

internal val enterPinTitleText: @Composable () -> Unit = {
    Text("Enter 6-Digit TV PIN", color = Color.White, fontWeight = FontWeight.Bold)
}

/**
 * The example has exactly six digits, matching the PIN length named in the other labels.
 */
internal val exampleCodeText: @Composable () -> Unit = {
    Text("e.g. 842691", color = Color(0xFF656578))
}

internal val useCodeText: @Composable RowScope.() -> Unit = {
    Text("Use Code", color = Color(0xFF0F0F14), fontWeight = FontWeight.Bold)
}

/**
 * Uses the same color value as rescanText, so both secondary actions look alike.
 */
internal val cancelText: @Composable RowScope.() -> Unit = {
    Text("Cancel", color = Color(0xFFA0A5B5))
}
