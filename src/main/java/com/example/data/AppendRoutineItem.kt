/*
 * Appends an item by assigning a new list to the state value.
 */
package com.example.data

internal fun StreamingViewModel.appendRoutineItem(created: SupabaseRoutineItem) {
    _routineItems.value = _routineItems.value + created
}
