/*
 * Click handler that sets the subject filter to its captured subject and leaves the class filter
 * unchanged.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

internal class SelectMaterialSubject(
    private val sub: String,
    private val selectedMaterialSubject: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selectedMaterialSubject.value = sub
    }
}
