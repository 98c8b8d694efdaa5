/*
 * Publishes the combined notifications to the view model, then saves them to preferences.
 */
package com.example.data

fun applyCombinedNotifications(viewModel: StreamingViewModel, combined: List<NotificationItem>) {
    viewModel._notifications.value = combined
    viewModel.saveNotificationsToPrefs(combined)
}
