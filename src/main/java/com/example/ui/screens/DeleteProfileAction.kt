/*
 * Removes the given profile through the view model, then confirms with a short toast, picking
 * Bengali text when isBn is true.
 */
package com.example.ui.screens

import android.widget.Toast
import com.example.data.StreamingViewModel
import com.example.data.UserProfile

class DeleteProfileAction(
    private val viewModel: StreamingViewModel,
    private val profile: UserProfile,
    private val context: android.content.Context,
    private val isBn: Boolean
) : Function0<Unit> {

    override fun invoke() {
        viewModel.deleteProfile(profile);
        // The message is fixed and does not name the deleted profile.
        val msg = if (isBn) "প্রোফাইল সফলভাবে মুছে ফেলা হয়েছে!" else "Profile deleted successfully!";
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
