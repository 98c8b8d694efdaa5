/*
 * Turns an EduCourse into one "courses" row plus one "course_lectures" row per lecture and inserts
 * them through Supabase Postgrest on a background IO coroutine. The call returns at once, and the
 * caller gets no result. The course row goes in first, and then the lectures go in one request at
 * a time, in list order. Any exception ends the remaining inserts and is only logged, and inserts
 * already sent are not undone here.
 */
package com.example.data

import com.example.supabase

import io.github.jan.supabase.postgrest.postgrest

import kotlinx.coroutines.launch

fun addCustomCourse(course: com.example.data.EduCourse) {
        // A new scope is created for each call, so the work is not tied to any lifecycle and
        // cannot be awaited or cancelled by the caller.
        kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
            try {
                // Custom courses are always stored with status "published".
                val supabaseCourse = com.example.data.SupabaseCourse(
                    id = course.id,
                    title = course.title,
                    description = course.description,
                    category = course.category,
                    instructor_name = course.instructorName,
                    instructor_title = course.instructorTitle,
                    duration_text = course.duration,
                    difficulty = course.difficulty,
                    rating_avg = course.rating,
                    student_count = course.studentsEnrolled,
                    poster_url = course.posterUrl,
                    status = "published"
                )
                // The course row is inserted first; each lecture row below carries its id as
                // course_id.
                supabase.postgrest.from("courses").insert(listOf(supabaseCourse))
                
                // Save lectures to course_lectures
                course.lectures.forEachIndexed { index, lecture ->
                    val supabaseLecture = com.example.data.SupabaseCourseLecture(
                        id = lecture.id,
                        course_id = course.id,
                        title = lecture.title,
                        duration_text = lecture.duration,
                        video_url = lecture.videoUrl,
                        sort_order = index
                    )
                    // Each lecture gets its own request, and its list index becomes sort_order, so
                    // the third lecture gets 2; a failure here leaves later lectures unsaved.
                    supabase.postgrest.from("course_lectures").insert(listOf(supabaseLecture))
                }
                android.util.Log.d("Supabase", "Successfully saved course ${course.id} to Supabase")
            } catch (e: Exception) {
                android.util.Log.e("Supabase", "Failed to save course to Supabase", e)
            }
        }
    }
