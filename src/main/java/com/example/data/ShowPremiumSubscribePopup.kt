/*
 * Sets the premium-popup flag to true and shows errMsg as a long toast.
 */
package com.example.data

import android.app.Application
import android.widget.Toast

suspend fun StreamingViewModel.showPremiumSubscribePopup(errMsg: String) {
    _showPremiumPopup.value = true
    Toast.makeText(getApplication<Application>(), errMsg, Toast.LENGTH_LONG).show()
}
