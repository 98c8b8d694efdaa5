package com.example.data

/**
 * Grants VIP via setVipSubscribed, labelled with the ten-referral milestone.
 */
internal fun StreamingViewModel.grantTenReferralVip() {
    setVipSubscribed(true, "1 Month Free VIP (10 Referrals Milestone)")
}
