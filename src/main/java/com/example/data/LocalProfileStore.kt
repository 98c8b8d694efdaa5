package com.example.data

import io.github.jan.supabase.SupabaseClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The profiles kept on the device, used when Supabase can't be reached (`supabase.dao`). */
object LocalProfileStore {
    private val profiles = MutableStateFlow<List<UserProfile>>(emptyList())
    val profilesFlow: StateFlow<List<UserProfile>> = profiles

    fun insertProfile(profile: UserProfile) {
        profiles.value = profiles.value.filterNot { it.id == profile.id } + profile
    }

    fun deleteProfile(profile: UserProfile) {
        profiles.value = profiles.value.filterNot { it.id == profile.id }
    }
}

val SupabaseClient.dao: LocalProfileStore get() = LocalProfileStore
