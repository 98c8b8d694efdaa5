/*
 * One serializable carousel entry; only id and carousel_id lack defaults.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * Property names serve as serialized keys, so renaming one renames its field.
 */
@Serializable
data class SupabaseHomeCarouselItem(
    val id: String,
    val carousel_id: String,
    val content_id: String? = null,
    val title: String? = null,
    val poster_url: String? = null,
    val link_url: String? = null,
    val description: String? = null,
    val sort_order: Int = 0
)
