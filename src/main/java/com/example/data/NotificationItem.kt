/*
 * Describes one notification as a serializable value, where only isRead can change after
 * construction and any omitted fields take their defaults.
 */
package com.example.data

import kotlinx.serialization.Serializable

/**
 * If decoded input has no createdAt, the item gets the clock time at decoding, because the default
 * runs when the object is built.
 */
@Serializable
data class NotificationItem(
    val id: String,
    val title: String,
    val description: String,
    val type: String = "GENERAL",
    val timestamp: String = "Just now",
    var isRead: Boolean = false,
    val imageUrl: String? = null,
    val actionUrl: String? = null,
    val category: String = "ALL",
    val createdAt: Long = System.currentTimeMillis()
)
