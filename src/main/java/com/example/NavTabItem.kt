/*
 * One navigation tab: its MainTab, label, active and inactive icons, and a live flag defaulting
 * off.
 */
package com.example

import androidx.compose.ui.graphics.vector.ImageVector
import com.example.data.MainTab

data class NavTabItem(
    val tab: MainTab,
    val label: String,
    val activeIcon: ImageVector,
    val inactiveIcon: ImageVector,
    val isLive: Boolean = false
)
