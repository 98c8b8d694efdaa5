/*
 * One educational material: its id, name, link and type.
 */
package com.example.data

data class EduMaterial(
    val id: String,
    val name: String,
    val url: String,
    val type: String
)
