package com.example.data

fun DbProfile.applyVipSubscription(
    model: StreamingViewModel,
    onResult: ((Boolean) -> Unit)? = null
) {
    // Keeps the text before the first "T"; without a "T", the whole string; null stays null.
    val formattedExpiryDate = this.vip_expires_at?.substringBefore("T")

    model.setVipSubscribed(
        true,
        this.vip_plan ?: this.payment_ref, // a new account's trial row names its plan in payment_ref
        formattedExpiryDate,
        saved = false // the row is read again at each check; only a paid subscription is saved
    )

    onResult?.invoke(true)
}
