package com.example.data

import com.example.supabase

import io.github.jan.supabase.postgrest.postgrest

import kotlinx.coroutines.launch

/**
 * Returns at once; the inserts run on the IO dispatcher, and their outcome is only logged, so
 * callers get no success or failure signal.
 */
fun addCustomCourse(course: com.example.data.EduCourse) {
        kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
            try {
                // Custom courses are always stored with publicationStatus "published".
                val supabaseCourse = com.example.data.SupabaseCourse(
                    id = course.id,
                    title = course.title,
                    description = course.description,
                    category = course.category,
                    instructorName = course.instructorName,
                    instructorTitle = course.instructorTitle,
                    duration = course.duration,
                    difficulty = course.difficulty,
                    rating = course.rating,
                    studentsEnrolled = course.studentsEnrolled,
                    posterUrl = course.posterUrl,
                    publicationStatus = "published"
                )
                // The course row is inserted first; each lecture row below carries its id as
                // courseId.
                supabase.postgrest.from("courses").insert(listOf(supabaseCourse))
                
                // Save lectures to course_lectures
                course.lectures.forEachIndexed { index, lecture ->
                    val supabaseLecture = com.example.data.SupabaseCourseLecture(
                        id = lecture.id,
                        courseId = course.id,
                        title = lecture.title,
                        duration = lecture.duration,
                        videoUrl = lecture.videoUrl,
                        sequenceOrder = index
                    )
                    supabase.postgrest.from("course_lectures").insert(listOf(supabaseLecture))
                }
                android.util.Log.d("Supabase", "Successfully saved course ${course.id} to Supabase")
            } catch (e: Exception) {
                android.util.Log.e("Supabase", "Failed to save course to Supabase", e)
            }
        }
    }
