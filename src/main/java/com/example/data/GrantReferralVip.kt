/*
 * Turns VIP on through setVipSubscribed, labelled as the free month for reaching ten referrals.
 */
package com.example.data

fun StreamingViewModel.grantReferralVip() {
    setVipSubscribed(true, "1 Month Free VIP (10 Referrals Milestone)")
}
