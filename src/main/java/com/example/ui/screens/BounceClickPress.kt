/*
 * Sets isPressed true for the length of a press, then false on release or cancellation.
 */
package com.example.ui.screens

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState

internal suspend fun PressGestureScope.bounceClickPress(isPressed: MutableState<Boolean>) {
    isPressed.value = true
    tryAwaitRelease()
    isPressed.value = false
}
