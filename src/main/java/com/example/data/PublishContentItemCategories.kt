/*
 * Replaces the view model's grouped content-item categories with the given map.
 */
package com.example.data

fun StreamingViewModel.publishContentItemCategories(grouped: Map<String, List<SupabaseCategory>>) {
    _contentItemCategories.value = grouped
}
