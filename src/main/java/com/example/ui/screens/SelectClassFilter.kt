/*
 * Click handler that switches the class filter and resets the subject filter to "All". This means
 * no subject picked under the previous class stays applied.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

internal class SelectClassFilter(
    private val cls: Int,
    private val selectedClassFilter: MutableState<Int>,
    private val selectedMaterialSubject: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selectedClassFilter.value = cls
        selectedMaterialSubject.value = "All"
    }
}
