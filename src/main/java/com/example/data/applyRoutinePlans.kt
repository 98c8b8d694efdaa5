/*
 * Replaces the view model's routine plan list with the given plans.
 */
package com.example.data

internal fun StreamingViewModel.applyRoutinePlans(plans: List<SupabaseRoutinePlan>) {
    _routinePlans.value = plans
}
