/*
 * Handles a profile click: deletes the profile in editing mode, otherwise selects it.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.StreamingViewModel
import com.example.data.UserProfile

internal class ProfileSelectClick(
    private val viewModel: StreamingViewModel,
    private val profile: UserProfile,
    private val isEditingMode: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        // The state is read on each click, so toggling editing mode changes behaviour without
        // rebuilding the handler.
        if (isEditingMode.value) viewModel.deleteProfile(profile) else viewModel.selectProfile(
            profile
        )
    }
}
