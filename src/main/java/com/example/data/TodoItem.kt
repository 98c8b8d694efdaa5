/*
 * Serializable to-do record with a required name and an id that defaults to null.
 */
package com.example.data

import kotlinx.serialization.Serializable

@Serializable
data class TodoItem(
    val id: Int? = null,
    val name: String
)
