/*
 * Marks the view model as VIP-subscribed with the profile's vip_plan and the given exp.
 */
package com.example.data

fun applyVipProfile(
    viewModel: StreamingViewModel,
    primaryProfile: DbProfile,
    exp: String
) {
    viewModel.setVipSubscribed(true, primaryProfile.vip_plan, exp)
}
