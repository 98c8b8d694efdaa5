/*
 * Revokes VIP only when neither the free-trial check nor the saved subscription flag grants it.
 */
package com.example.data

suspend fun StreamingViewModel.checkFreeTrialVip(onResult: ((Boolean) -> Unit)? = null) {
    val hasVip = evaluateAndApplyFreeTrial()

    if (!hasVip && !prefs.getBoolean("user_is_vip_subscribed", false)) {
        setVipSubscribed(false)
    }

    // Reports the current flag rather than hasVip, so a saved subscription still counts as VIP.
    onResult?.invoke(_isVipUser.value)
}
