/*
 * Saves a pending referral for the signed-in user's invited email in the Supabase referrals table.
 * After a successful insert, it reloads rewards and referrals.
 */
package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest

@Suppress("LocalVariableName")
internal suspend fun StreamingViewModel.sendReferralInvitationInSupabase(currentUser: UserInfo, email: String) {
    // Any failure is logged and rethrown, so the caller learns the invitation was not saved.
    try {
        val newReferral = SupabaseReferral(
            profile_id = currentUser.id,
            referred_email = email,
            reward_points = 250,
            status = "pending",
            referral_code = _referralCode.value
        )
        supabase.postgrest.from("referrals").insert(newReferral)
        Log.d("Supabase", "Successfully saved referral to Supabase for: $email")
        // Reached only after the insert succeeds, so a failed insert never triggers a reload.
        loadRewardsAndReferrals()
    } catch (e: Exception) {
        Log.e("Supabase", "Failed to send referral invitation to Supabase", e)
        throw e
    }
}
