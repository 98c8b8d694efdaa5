/*
 * Holds the inner content of the settings and billing buttons as top-level composable lambdas with
 * a RowScope receiver, the shape a Material3 Button's content slot takes. Each lambda is created
 * once, so the same instance is passed on every recomposition. Children sit left to right in the
 * caller's Row, and the icon bodies use icon, spacer, then label. Click handling, shape and
 * background come from the receiving button.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal val copyAddressButtonContent: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Filled.ContentCopy, contentDescription = null, modifier = Modifier.size(14.dp), tint = Color.Black)
    Spacer(modifier = Modifier.width(6.dp))
    Text("Copy Address", color = Color.Black, fontWeight = FontWeight.Bold, fontSize = 12.sp)
}

internal val cancelMembershipButtonContent: @Composable RowScope.() -> Unit = {
    Text("Cancel Membership Subscription", color = Color(0xFFFF5252), fontWeight = FontWeight.Bold, fontSize = 13.sp)
}

internal val checkForUpdatesButtonContent: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Filled.Refresh, contentDescription = null, modifier = Modifier.size(16.dp))
    Spacer(modifier = Modifier.width(6.dp))
    Text("Check for Updates", fontWeight = FontWeight.Bold, fontSize = 13.sp)
}

internal val applyRestrictionsButtonContent: @Composable RowScope.() -> Unit = {
    Text("Apply Restrictions Locks", color = Color.Black, fontWeight = FontWeight.Bold)
}

internal val clearAllButtonContent: @Composable RowScope.() -> Unit = {
    Text("Clear All", color = Color.White, fontWeight = FontWeight.Bold)
}

internal val exitKidsModeButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = "Exit Kids Mode", fontWeight = FontWeight.Bold, fontSize = 11.sp, color = Color.Black)
}

internal val upgradeToSuperVipButtonContent: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.WorkspacePremium, contentDescription = null, tint = Color(0xFF2E1700))
    Spacer(modifier = Modifier.width(8.dp))
    Text("Upgrade to Super VIP", fontSize = 14.sp, fontWeight = FontWeight.ExtraBold, color = Color(0xFF2E1700))
}

internal val signInButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = "Sign In to Continue", fontWeight = FontWeight.Bold, color = Color.Black)
}

internal val confirmCancellationButtonContent: @Composable RowScope.() -> Unit = {
    Text("Confirm Cancellation", color = Color.White, fontWeight = FontWeight.Bold)
}

internal val doneButtonContent: @Composable RowScope.() -> Unit = {
    Text("Done", fontWeight = FontWeight.Bold)
}

internal val viewButtonContent: @Composable RowScope.() -> Unit = {
    Text("View", color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
}
