/*
 * Loads the signed-in user's primary profile row and their kids profiles from Supabase, merges
 * them into one profile list for the view model, then starts the follow-up loads. The primary row
 * is read first, and if it is VIP its payment fields are pushed into the view model on the main
 * thread. If no row was found or the read failed, a row with a seven-day VIP trial is built and
 * inserted. The kids rows are read next. The merged list and theme flag are applied on the main
 * thread before favorites, watch history and the VIP check run.
 */
package com.example.data

import android.util.Log
import androidx.compose.ui.graphics.Color
import com.example.supabase
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

suspend fun loadProfilesFromSupabase(currentUser: UserInfo, viewModel: StreamingViewModel) {
    try {
        var primaryProfile: DbProfile? = null
        try {
            val result = supabase.postgrest.from("profiles").select {
                filter { eq("id", currentUser.id) }
            }
            val profiles = result.decodeList<DbProfile>()
            // Only the first matching row is used. An empty result leaves primaryProfile null,
            // which leads to the creation branch below.
            val loadedProfile = profiles.firstOrNull()
            primaryProfile = loadedProfile
            
            if (loadedProfile != null && loadedProfile.is_vip == true) {
                // Keeps only the text before the "T", the calendar-date part of the expiry
                // timestamp.
                val dateToSend = loadedProfile.vip_expires_at?.substringBefore("T")
                withContext(Dispatchers.Main) {
                    // Trial rows are recognised by the exact payment_ref string that the creation
                    // branch writes. For them the status is null, the amount is empty and the
                    // extra status is "Trial". Otherwise a missing amount becomes empty and a
                    // missing status becomes "Completed".
                    val clearProp = loadedProfile.payment_ref == "7-Day Free VIP Trial"
                    val status = if (clearProp) null else loadedProfile.payment_transaction_id
                    val amount = if (clearProp) "" else (loadedProfile.payment_amount ?: "")
                    val extraStatus = if (clearProp) "Trial" else (loadedProfile.payment_status ?: "Completed")
                    viewModel.upgradeToVip(
                        loadedProfile.payment_ref, amount, status, extraStatus, 
                        dateToSend, loadedProfile.payment_method, 
                        loadedProfile.payment_transaction_id, loadedProfile.is_recurring
                    )
                }
            }
        } catch (e: Exception) {
            // A failed read is logged, not rethrown, so the code carries on as though no profile
            // existed and tries to create one.
            Log.e("Supabase", "Error fetching primary profile, trying to create", e)
        }

        if (primaryProfile == null) {
            try {
                // Takes the part of the email before "@": a local part "sam" gives username "sam"
                // and full name "Sam". A missing or blank email gives "User".
                val username = currentUser.email?.ifBlank { null }?.substringBefore("@") ?: "User"
                val full_name = username.replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
                }
                val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
                    timeZone = TimeZone.getTimeZone("UTC")
                }
                // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which still fits in an Int. The expiry
                // is formatted in UTC with a literal Z suffix.
                val trialExpiresAt = dateFormat.format(Date(System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000))
                
                val newProfile = DbProfile(
                    id = currentUser.id,
                    username = username,
                    full_name = full_name,
                    avatar_url = null,
                    theme_mode = "dark",
                    is_kids = false,
                    age_category = "18+",
                    content_preferences = listOf("Movies"),
                    language_preference = "en",
                    is_vip = true,
                    payment_ref = "7-Day Free VIP Trial",
                    vip_expires_at = trialExpiresAt
                )
                // Persist trial start time in SharedPreferences
                viewModel.prefs.edit()
                    .putLong("user_trial_start_epoch_${currentUser.id}", System.currentTimeMillis())
                    .apply()
                
                // If the insert fails, primaryProfile stays null, so no parent entry is added
                // below. The trial start time has already been written to prefs by this point.
                try {
                    supabase.postgrest.from("profiles").insert(newProfile)
                    primaryProfile = newProfile
                    Log.d("Supabase", "Created new primary profile for ${currentUser.id}")
                } catch (e: Exception) {
                    Log.e("Supabase", "Failed to insert new primary profile", e)
                }
            } catch (e: Exception) {
                Log.e("Supabase", "General error loading profiles from Supabase", e)
                // Only errors thrown while building the new profile end the function here. In that
                // case the kids and the follow-up loads are skipped.
                return
            }
        }

        val kidsResult = try {
            supabase.postgrest.from("kids_profiles").select {
                filter { eq("owner_user_id", currentUser.id) }
            }.decodeList<DbKidsProfile>()
        } catch (e: Exception) {
            Log.e("Supabase", "Error fetching kids profiles", e)
            // Falling back to an empty list lets the primary profile still be shown when the kids
            // query fails.
            emptyList()
        }

        val mergedList = mutableListOf<UserProfile>()
        
        // Add primary parent profile
        if (primaryProfile != null) {
            // Tenant details and the member role are loaded only when the profile carries a
            // non-blank tenant_id.
            if (!primaryProfile.tenant_id.isNullOrBlank()) {
                viewModel.loadTenantDetails(primaryProfile.tenant_id)
                viewModel.loadTenantMemberRoleFromSupabase(primaryProfile.tenant_id, currentUser)
            }
            mergedList.add(
                UserProfile(
                    id = primaryProfile.id,
                    name = primaryProfile.full_name ?: primaryProfile.username ?: "Alex (Adult)",
                    iconColor = Color(0xFFE50914),
                    isKids = primaryProfile.is_kids,
                    ageCategory = primaryProfile.age_category ?: "18+",
                    contentPreference = primaryProfile.content_preferences.firstOrNull() ?: "Movies",
                    avatarUrl = primaryProfile.avatar_url
                )
            )
        }

        // Add child profiles
        kidsResult.forEach { kid ->
            mergedList.add(
                UserProfile(
                    id = kid.id,
                    name = kid.name,
                    iconColor = viewModel.getProfileColor(kid.id, kid.is_kids),
                    isKids = kid.is_kids,
                    ageCategory = kid.age_category,
                    contentPreference = kid.content_preferences.firstOrNull() ?: "Kids Content"
                )
            )
        }

        // Update theme and profiles
        val isDarkTheme = primaryProfile?.theme_mode == "dark"
        
        // isDarkTheme is false when there is no primary profile, because a null theme_mode never
        // equals "dark".
        withContext(Dispatchers.Main) {
            viewModel.applyLoadedProfiles(isDarkTheme, mergedList)
            // Every sign-in and a restored session pass here: the account's own public id (profiles.short_uid), and with it
            // Learn's academy identity (applyUserShortUid binds it), not the last account's or a guest id
            viewModel.fetchUserShortUid { _, _ -> }
        }
        
        // Load favorites and watch history from Supabase
        viewModel.loadFavoritesFromSupabase()
        // These calls run after the profiles are applied, on the caller's dispatcher.
        viewModel.loadWatchHistoryFromSupabase()
        
        // Verify subscription status
        viewModel.checkUserVipSubscription()
        
    } catch (e: Exception) {
        // Any other failure is only logged, so the caller never sees an exception from this
        // function.
        Log.e("Supabase", "General error loading profiles from Supabase", e)
    }
}
