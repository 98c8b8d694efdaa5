/*
 * Resets the activity's requested orientation to unspecified when its disposable effect is
 * disposed; a null activity does nothing.
 */
package com.example.ui.screens

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.runtime.DisposableEffectResult

class OrientationRestoreResult(private val activity: Activity?) : DisposableEffectResult {
    override fun dispose() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }
}
