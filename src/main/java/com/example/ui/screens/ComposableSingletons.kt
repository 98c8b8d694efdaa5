/*
 * Holds fixed pieces of Compose content for the TV link screen, each stored once as a lambda value
 * so every use shares the same instance. The RowScope lambdas match the content-slot shape of
 * Material3 buttons. The lambdas without a receiver fit slots that take a plain composable, such
 * as icons or tab labels. None of them reads state or parameters, so what they draw depends only
 * on the constants written in them.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.CastConnected
import androidx.compose.material.icons.filled.Cast
import androidx.compose.material.icons.filled.LinkOff
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.SettingsRemote
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Shared, state-free content of the TV device link screen's buttons, tabs and icons. */
internal object `ComposableSingletons$TvDeviceLinkScreenKt` {
 internal val `lambda$-313186472`: @Composable RowScope.() -> Unit = {

Text(
text = "Remote \u2192",
color = Color(0xFF0F0F14),
fontSize = 11.sp,
fontWeight = FontWeight.Bold
)
}

 /**
  * The cyan 0xFF00E5FF here is the same tint the CastConnected icon below uses.
  */
 internal val `lambda$-974971347`: @Composable RowScope.() -> Unit = {

Text(
text = "Direct IP Connect",
color = Color(0xFF00E5FF),
fontSize = 12.sp,
fontWeight = FontWeight.Bold
)
}

 /**
  * The icon has a null contentDescription because the text next to it already names the action.
  * The 8 dp spacer keeps the 18 dp icon off the label.
  */
 internal val `lambda$-1446295223`: @Composable RowScope.() -> Unit = {

Icon(Icons.Filled.Cast, contentDescription = null, modifier = Modifier.size(18.dp), tint = Color.White)
androidx.compose.foundation.layout.Spacer(modifier = Modifier.width(8.dp))
Text("Cast Current Video to TV", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
}

 /**
  * This lambda has no RowScope receiver, so it can go in a plain composable slot. The icon gets no
  * description of its own.
  */
 internal val `lambda$-1687256867`: @Composable () -> Unit = {

Icon(Icons.Filled.PowerSettingsNew, contentDescription = null, modifier = Modifier.size(20.dp), tint = Color.White)
}

 /**
  * This icon stands alone, so unlike the icons placed beside text it carries a contentDescription.
  */
 internal val `lambda$940262420`: @Composable () -> Unit = {

Icon(Icons.Filled.CastConnected, contentDescription = "Cast", tint = Color(0xFF00E5FF))
}

 /**
  * The red 0xFFFF5252 matches the color of the unlink label further down.
  */
 internal val `lambda$688235965`: @Composable () -> Unit = {

Icon(Icons.Filled.LinkOff, contentDescription = "Disconnect", tint = Color(0xFFFF5252))
}

 /**
  * The layout is icon, 8 dp spacer, then text, as in the cast button, but the label is 13 sp.
  */
 internal val `lambda$1794035058`: @Composable RowScope.() -> Unit = {

Icon(imageVector = Icons.Filled.CameraAlt, contentDescription = null, modifier = Modifier.size(18.dp), tint = Color.White)
androidx.compose.foundation.layout.Spacer(modifier = Modifier.width(8.dp))
Text(
text = "Open ML QR Code Scanner",
color = Color.White,
fontSize = 13.sp,
fontWeight = FontWeight.Bold
)
}

 internal val `lambda$1121530945`: @Composable RowScope.() -> Unit = {

Text(text = "1-Tap Pair", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
}

 internal val `lambda$1632060407`: @Composable RowScope.() -> Unit = {

Text(
text = "Send Text",
color = Color.White,
fontSize = 12.sp,
fontWeight = FontWeight.Bold
)
}

 internal val `lambda$1645623348`: @Composable RowScope.() -> Unit = {

Text(text = "Connect", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
}

 internal val `lambda$1653173920`: @Composable RowScope.() -> Unit = {

Text(
text = "Search on TV",
color = Color(0xFF0F0F14),
fontSize = 12.sp,
fontWeight = FontWeight.Bold
)
}

 /**
  * The 16 dp icon is tinted the same red as its label, so the whole button reads as one color.
  */
 internal val `lambda$996603911`: @Composable RowScope.() -> Unit = {

Icon(Icons.Filled.LinkOff, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color(0xFFFF5252))
androidx.compose.foundation.layout.Spacer(modifier = Modifier.width(8.dp))
Text(
text = "Unlink & Disconnect TV",
color = Color(0xFFFF5252),
fontSize = 13.sp,
fontWeight = FontWeight.Bold
)
}

 internal val `lambda$1073291105`: @Composable RowScope.() -> Unit = {

Text(
text = "Connect & Control",
color = Color(0xFF0F0F14),
fontSize = 11.sp,
fontWeight = FontWeight.Bold
)
}

 /**
  * Without a RowScope receiver, this lambda builds its own Row to place the icon and text side by
  * side, centered vertically. Neither child sets a color, so both take the content color of
  * whatever surrounds them.
  */
 internal val `lambda$1783243058`: @Composable () -> Unit = {

Row(verticalAlignment = Alignment.CenterVertically) { 
Icon(Icons.Filled.QrCodeScanner, contentDescription = null, modifier = Modifier.size(16.dp))
androidx.compose.foundation.layout.Spacer(modifier = Modifier.width(6.dp))
Text("Pairing & Code", fontSize = 13.sp, fontWeight = FontWeight.Bold)
}
}

 /**
  * This uses the same layout as the pairing label above, with a remote icon instead.
  */
 internal val `lambda$715660059`: @Composable () -> Unit = {

Row(verticalAlignment = Alignment.CenterVertically) { 
Icon(Icons.Filled.SettingsRemote, contentDescription = null, modifier = Modifier.size(16.dp))
androidx.compose.foundation.layout.Spacer(modifier = Modifier.width(6.dp))
Text("TV Remote", fontSize = 13.sp, fontWeight = FontWeight.Bold)
}
}
}
