/*
 * Holds the two action-button labels of a referral-code dialog as shared RowScope lambdas, each
 * created once at file level.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal val skipText: @Composable RowScope.() -> Unit = {
    Text("Skip", fontSize = 14.sp, fontWeight = FontWeight.Medium)
}

/**
 * SemiBold weight, one step heavier than the Medium skip label, gives the apply action more
 * emphasis.
 */
internal val applyCodeText: @Composable RowScope.() -> Unit = {
    Text("Apply Code", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
}
