/*
 * Loads every row of the profiles table, removes the caller's own row, narrows the rest by the
 * query and passes the list to the view model on the main dispatcher. On any exception the error
 * is only logged and updateSearchResults is not called.
 */
package com.example.data

import android.util.Log

import com.example.supabase

import io.github.jan.supabase.postgrest.postgrest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SearchProfilesTask(
    private val query: String,
    private val myId: String,
    private val model: StreamingViewModel
) {
    suspend operator fun invoke() {
        try {
            val res = supabase.postgrest.from("profiles").select().decodeList<DbProfile>()
            val list = res.filter { it.id != myId }

            val filtered = if (query.isBlank()) {
                list.take(20) // Default: first 20 people to see
            } else {
                // Trimming and dropping one leading @ lets "@ann" match "ann"; a query of just "@"
                // leaves an empty term, which every row contains.
                val term = query.trim().removePrefix("@")
                list.filter { db ->
                    db.full_name.orEmpty().contains(term, ignoreCase = true) ||
                            db.username.orEmpty().contains(term, ignoreCase = true) ||
                            db.short_uid.orEmpty().contains(term, ignoreCase = true) ||
                            db.id.contains(term, ignoreCase = true)
                }
            }

            withContext(Dispatchers.Main) {
                model.updateSearchResults(filtered)
            }
        } catch (e: Exception) {
            Log.e("Supabase", "Failed to search profiles", e)
        }
    }
}
