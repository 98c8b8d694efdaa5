package com.example.data

/**
 * Applies the resolved VIP state for the user: a confirmed VIP gets the plan and
 * expiry applied, otherwise the local free trial is evaluated.
 */
fun com.example.data.StreamingViewModel.checkUserVipSubscription(
    isVip: Boolean,
    planName: String,
    expFormatted: String,
    onResult: ((Boolean) -> Unit)? = null
) {
    if (isVip) {
        // Confirmed VIP: apply plan and expiry locally
        setVipSubscribed(true, planName, expFormatted.ifBlank { null })
        onResult?.invoke(true)
        return
    }

    // Not VIP: evaluate if local free trial is still active
    val isTrialActive = evaluateAndApplyFreeTrial()

    // If trial is not active and saved state does not represent VIP, make sure it's false
    val localIsVip = prefs.getBoolean("user_is_vip_subscribed", false)
    // A saved VIP flag survives an expired trial and is not reset here.
    if (!isTrialActive && !localIsVip) {
        setVipSubscribed(false)
    }

    // Reports only the trial state, so a user kept VIP by the saved flag still gets false.
    onResult?.invoke(isTrialActive)
}
