/*
 * Replaces the view model's whole referral list state with the given referrals.
 */
package com.example.data

fun StreamingViewModel.setReferrals(referrals: List<SupabaseReferral>) {
    _referralsList.value = referrals
}
