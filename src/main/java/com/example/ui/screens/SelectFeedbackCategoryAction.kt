/*
 * Click action that writes its fixed key into the shared feedback-category state, so readers of
 * that state see the new selection.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

internal class SelectFeedbackCategoryAction(
    private val key: String,
    private val feedbackCategory: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        feedbackCategory.value = key
    }
}
