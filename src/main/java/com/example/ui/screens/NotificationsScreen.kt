/*
 * Shows the notification list from the view model's notifications flow and lets each row flip its
 * read flag. On first composition it asks the view model to load notifications, and the list
 * redraws whenever that flow emits. A toggle first replaces the shown list with a copy in which
 * one item is flipped. It then writes the new status on the IO dispatcher, so the row changes
 * before the write finishes.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.AppDestination
import com.example.data.StreamingViewModel
import com.example.data.applyCombinedNotifications
import com.example.data.toggleNotificationReadStatus
import com.example.ui.theme.LocalAppColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The notification inbox: newest first; a row's button marks it read or unread. */
@Composable
fun NotificationsScreen(viewModel: StreamingViewModel) {
    val colors = LocalAppColors.current
    // The flow is re-read on each emission, and the toggle below copies from this snapshot, so it
    // works on the list currently shown.
    val items by viewModel.notifications.collectAsState()
    val scope = rememberCoroutineScope()
    // Keyed on Unit, so the load runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.loadNotifications() }
    Column(Modifier.fillMaxSize().background(colors.background).padding(20.dp).testTag("notifications")) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = { viewModel.navigateTo(AppDestination.MAIN_HUB) }) { Text("Back") }
            Text("Notifications", color = colors.textPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        }
        // The empty message sits above the list; the LazyColumn is still composed, just with no
        // rows.
        if (items.isEmpty()) Text("No notifications yet", color = colors.textSecondary)
        LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Rows are keyed by id, so each id must be unique in the list, and a row keeps its
            // identity when items around it change.
            items(items, key = { it.id }) { item ->
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        // Unread titles are bold and read ones are normal, so the weight changes
                        // as soon as the list copy below is applied.
                        Text(item.title, color = colors.textPrimary, fontWeight = if (item.isRead) FontWeight.Normal else FontWeight.Bold)
                        Text(item.description, color = colors.textSecondary, fontSize = 14.sp)
                        Text(item.timestamp, color = colors.textSecondary, fontSize = 12.sp)
                    }
                    // If item 7 is unread, the shown list becomes a copy where only id 7 has
                    // isRead = true, and then toggleNotificationReadStatus(true, 7) runs off the
                    // main thread. Both steps use the isRead value captured when this row was
                    // composed.
                    TextButton(
                        onClick = {
                            applyCombinedNotifications(viewModel, items.map { if (it.id == item.id) it.copy(isRead = !item.isRead) else it })
                            scope.launch(Dispatchers.IO) { viewModel.toggleNotificationReadStatus(!item.isRead, item.id) }
                        },
                        modifier = Modifier.testTag("notification_read_${item.id}")
                    ) { Text(if (item.isRead) "Mark unread" else "Mark read") }
                }
            }
        }
    }
}
