/*
 * Saves course quiz questions and course reviews to the Supabase tables "course_quizzes" and
 * "course_reviews" through the shared client's postgrest API. Each function builds one record with
 * a fresh random UUID as its id and inserts it as a one-element list. Both functions catch every
 * exception and only log it, so a caller gets no signal when a save fails.
 */
package com.example.data

import android.util.Log

import com.example.supabase

import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest

internal suspend fun addCourseQuizQuestion(
    courseId: String,
    questionText: String,
    options: List<String>,
    correctOptionIndex: Int,
    pointsAwarded: Int,
    explanation: String,
    timeLimitSeconds: Int,
    quizQuestion: QuizQuestion
) {
    try {
        // Of quizQuestion, only its id is read, and it becomes sort_order; the other fields come
        // from the separate parameters.
        val dto = SupabaseCourseQuiz(
            id = java.util.UUID.randomUUID().toString(),
            course_id = courseId,
            question = questionText,
            options = options,
            correct_option_index = correctOptionIndex,
            points_awarded = pointsAwarded,
            explanation = explanation,
            time_limit_seconds = timeLimitSeconds,
            sort_order = quizQuestion.id
        )
        supabase.postgrest.from("course_quizzes").insert(listOf(dto))
        Log.d("Supabase", "Successfully saved quiz question to Supabase")
    } catch (e: Exception) {
        Log.e("Supabase", "Failed to save quiz question to Supabase", e)
    }
}

internal suspend fun addCourseReview(
    courseId: String,
    studentName: String,
    rating: Float,
    comment: String
) {
    try {
        var currentUser = supabase.auth.currentUserOrNull()
        val review = SupabaseCourseReview(
            id = java.util.UUID.randomUUID().toString(),
            course_id = courseId,
            // Falls back to the given name when nobody is signed in
            profile_id = currentUser?.id ?: studentName,
            rating = rating,
            review_text = comment
        )
        supabase.postgrest.from("course_reviews").insert(listOf(review))
        Log.d("Supabase", "Saved review for course $courseId to Supabase")
    } catch (e: Exception) {
        // This is logged at warning level, where a failed quiz save is logged as an error.
        Log.w("Supabase", "Failed to save review to Supabase", e)
    }
}
