/*
 * Wraps one category as a no-argument callback that writes it into the shared selection state.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

internal class CategorySelectAction(
    private val cat: String,
    private val selectedCategory: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        selectedCategory.value = cat
    }
}
