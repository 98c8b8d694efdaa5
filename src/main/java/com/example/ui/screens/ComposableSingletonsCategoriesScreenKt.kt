/*
 * Holds two composable badge labels as lambdas stored once in an object, so every caller reuses
 * the same instance instead of building a new one on each composition.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object `ComposableSingletons$CategoriesScreenKt` {
    /**
     * Draws "+ Following" in white bold 9 sp text with 6 dp side and 2 dp top and bottom padding;
     * white text needs a dark surface from the caller to be seen.
     */
    internal val followingBadge: @Composable () -> Unit = {
        Text(
            "+ Following",
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            color = Color.White,
            fontSize = 9.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Uses the same styling as followingBadge, so both badges come out the same size and weight.
     */
    internal val hotBadge: @Composable () -> Unit = {
        Text(
            "Hot",
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            color = Color.White,
            fontSize = 9.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
