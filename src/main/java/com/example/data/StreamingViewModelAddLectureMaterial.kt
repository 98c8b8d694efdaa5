/*
 * Inserts one "course_materials" row, under a freshly generated UUID, through Supabase Postgrest
 * on a background IO coroutine, and returns without waiting. A null lectureId is passed through as
 * lecture_id.
 */
package com.example.data

import com.example.supabase

import io.github.jan.supabase.postgrest.postgrest

import kotlinx.coroutines.launch

fun addLectureMaterial(
        courseId: String,
        lectureId: String?,
        name: String,
        url: String,
        type: String
    ) {
        // The id is created on the calling thread before the coroutine starts.
        val newMatId = java.util.UUID.randomUUID().toString()

        kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
            try {
                val newMaterial = com.example.data.SupabaseCourseMaterial(
                    id = newMatId,
                    course_id = courseId,
                    lecture_id = lectureId,
                    name = name,
                    url = url,
                    type = type
                )
                supabase.postgrest.from("course_materials").insert(listOf(newMaterial))
                android.util.Log.d("Supabase", "Successfully saved material $name to Supabase")
            } catch (e: Exception) {
                // Failures are only logged; the caller is never told.
                android.util.Log.e("Supabase", "Failed to save material to Supabase", e)
            }
        }
    }
