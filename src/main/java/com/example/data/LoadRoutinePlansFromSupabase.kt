/*
 * Loads the signed-in user's routine plans from the routine_plans table and publishes them to
 * _routinePlans on the main thread. It then fetches the routine items for the plans marked active
 * and publishes them to _routineItems. Any failure is logged rather than rethrown.
 */
package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun StreamingViewModel.loadRoutinePlansFromSupabase(currentUser: UserInfo) {
    try {
        val plans = supabase.postgrest
            .from("routine_plans")
            .select {
                filter { eq("profile_id", currentUser.id) }
            }
            .decodeList<SupabaseRoutinePlan>()
        
        withContext(Dispatchers.Main) {
            _routinePlans.value = plans
        }

        // Routine items are only loaded for active plans
        val activePlanIds = plans.filter { it.is_active }.mapNotNull { it.id }
        // With no active plan ids, the items query is skipped and _routineItems keeps its previous
        // value. The items query reads every row and keeps only those whose plan id is active.
        if (activePlanIds.isNotEmpty()) {
            val items = supabase.postgrest
                .from("routine_items")
                .select()
                .decodeList<SupabaseRoutineItem>()
                .filter { it.routine_plan_id in activePlanIds }
            
            withContext(Dispatchers.Main) {
                 _routineItems.value = items
            }
        }
        
        Log.d("Supabase", "Loaded ${plans.size} routine plans from Supabase")
    } catch (e: Exception) {
        // If the items step fails, the plans published earlier stay in place.
        Log.e("Supabase", "Failed to load routine plans from Supabase", e)
    }
}
