/*
 * Supplies one shared composable lambda that draws a grey refresh icon, ready to pass as icon slot
 * content.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The 20 dp modifier overrides Icon's default size, and the tint replaces the theme's content
 * color.
 */
internal val refreshIconContent: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Refresh, contentDescription = "Refresh", modifier = Modifier.size(20.dp), tint = Color(0xFFA3A3A3)) }
