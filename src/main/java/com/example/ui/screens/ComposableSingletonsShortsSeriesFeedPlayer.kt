/*
 * Supplies two reusable composable lambdas that draw white Material icons, a back arrow and a
 * close mark, as icon slot content. Each is a top-level val, so every use gets the same lambda
 * instance.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The auto-mirrored arrow flips direction under right-to-left layout, and the modifier fixes it at
 * 26 dp.
 */
internal val backIconContent: @Composable () -> Unit = { Icon(imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Back", modifier = Modifier.size(26.dp), tint = Color.White) }

/**
 * No size modifier is given, so Icon keeps its own default size.
 */
internal val closeEpisodesIconContent: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Close, contentDescription = "Close episodes", tint = Color.White) }
