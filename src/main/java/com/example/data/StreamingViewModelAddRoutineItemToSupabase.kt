/*
 * Inserts one enabled routine item into routine_items, decodes the stored row returned, and passes
 * it to the view model on the main thread. Failures are only logged, and the caller gets no
 * result.
 */
package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun addRoutineItemToSupabase(routinePlanId: String, contentId: String, scheduledAt: String, note: String, model: StreamingViewModel) {
    try {
        val item = SupabaseRoutineItem(routine_plan_id = routinePlanId, content_id = contentId, scheduled_at = scheduledAt, note = note, is_enabled = true)
        // select() makes the insert return the stored rows so they can be decoded.
        val postgrestResult = supabase.postgrest.from("routine_items").insert(listOf(item)) { select() }.decodeList<SupabaseRoutineItem>()
        // first() throws on an empty result, and the catch below logs it.
        val inserted = postgrestResult.first()
        withContext(Dispatchers.Main) {
            model.addRoutineItemResult(inserted)
        }
        Log.d("Supabase", "Added routine item for course $contentId to plan $routinePlanId")
    } catch (e: Exception) {
        Log.e("Supabase", "Failed to add routine item to Supabase", e)
    }
}
