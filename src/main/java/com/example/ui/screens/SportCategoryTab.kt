/*
 * Immutable value pairing a tab's id and label with a vector icon and an integer count.
 */
package com.example.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

data class SportCategoryTab(val id: String, val name: String, val icon: ImageVector, val count: Int)
