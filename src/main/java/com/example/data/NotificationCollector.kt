/*
 * Prepends each emitted notification to the view model's list, so the newest entry comes first.
 */
package com.example.data

import kotlinx.coroutines.flow.FlowCollector

internal class NotificationCollector(private val viewModel: StreamingViewModel) : FlowCollector<NotificationItem> {
        override suspend fun emit(value: NotificationItem) {
            viewModel._notifications.value = listOf(value) + viewModel._notifications.value
        }
    }
