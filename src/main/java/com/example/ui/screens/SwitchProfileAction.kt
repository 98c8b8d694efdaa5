/*
 * Makes the given profile active through the view model, hides the profiles dialog via its shared
 * state, then toasts the profile's name.
 */
package com.example.ui.screens

import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.data.StreamingViewModel
import com.example.data.UserProfile

class SwitchProfileAction(
    private val viewModel: StreamingViewModel,
    private val profile: UserProfile,
    private val context: android.content.Context,
    private val isBn: Boolean,
    private val showProfilesDialogState: MutableState<Boolean>
) : Function0<Unit> {

    override fun invoke() {
        viewModel.selectProfile(profile);
        showProfilesDialogState.value = false;
        // With profile name Kids and isBn false, the toast reads Switched to Kids.
        val msg = if (isBn) "${profile.name} এ সুইচ করা হয়েছে" else "Switched to ${profile.name}";
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
