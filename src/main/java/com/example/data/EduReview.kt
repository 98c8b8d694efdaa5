/*
 * One student review with its rating, comment and date text.
 */
package com.example.data

data class EduReview(
    val studentName: String,
    val rating: Float,
    val comment: String,
    val date: String
)
