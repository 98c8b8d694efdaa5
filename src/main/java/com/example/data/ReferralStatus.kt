/*
 * Serializable snapshot of one user's referral progress toward a milestone and a VIP reward.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing keys decode to these values.
 */
@Serializable
data class ReferralStatus(
    val userId: String = "",
    val referralCode: String = "",
    val referralCount: Int = 0,
    val milestoneTarget: Int = 10,
    val freeVipUnlocked: Boolean = false,
    val vipAwardedMonths: Int = 0,
    val totalBonusEarned: Int = 0
)
