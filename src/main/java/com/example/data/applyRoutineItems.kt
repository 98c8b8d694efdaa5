/*
 * Replaces the view model's routine item list with the given items.
 */
package com.example.data

internal fun StreamingViewModel.applyRoutineItems(items: List<SupabaseRoutineItem>) {
    _routineItems.value = items
}
