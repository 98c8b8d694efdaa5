/*
 * Appends a newly created routine plan by publishing a new, longer list.
 */
package com.example.data

internal fun StreamingViewModel.appendRoutinePlan(created: SupabaseRoutinePlan) {
    _routinePlans.value = _routinePlans.value + created
}
