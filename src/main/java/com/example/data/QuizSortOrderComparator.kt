/*
 * Orders quizzes by ascending sort_order; equal values compare as ties.
 */
package com.example.data

import java.util.Comparator

class QuizSortOrderComparator : Comparator<SupabaseCourseQuiz> {
    override fun compare(a: SupabaseCourseQuiz, b: SupabaseCourseQuiz): Int =
        compareValues(a.sort_order, b.sort_order)
}
