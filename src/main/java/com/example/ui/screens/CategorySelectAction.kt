/*
 * Click handler that writes its category name into the shared filter state, replacing any earlier
 * choice.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

internal class CategorySelectAction(
    private val cat: String,
    private val activeCategoryFilter: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        activeCategoryFilter.value = cat
    }
}
