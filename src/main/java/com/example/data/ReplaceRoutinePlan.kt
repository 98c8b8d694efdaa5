/*
 * Replaces each plan whose id matches the active plan with the updated one.
 */
package com.example.data

internal fun StreamingViewModel.replaceRoutinePlan(activePlan: SupabaseRoutinePlan, updated: SupabaseRoutinePlan) {
    _routinePlans.value = _routinePlans.value.map { plan ->
        if (plan.id == activePlan.id) updated else plan
    }
}
