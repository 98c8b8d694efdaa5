/*
 * Replaces the view model's notifications with cached items; nothing is saved.
 */
package com.example.data

fun applyCachedNotifications(viewModel: StreamingViewModel, cached: List<NotificationItem>) {
    viewModel._notifications.value = cached
}
