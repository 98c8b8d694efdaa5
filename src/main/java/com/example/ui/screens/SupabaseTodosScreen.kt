package com.example.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.TodoItem
import com.example.ui.theme.AppColors
import com.example.ui.theme.LocalAppColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The Supabase to-dos (`todos`): the list, a field to add one and a delete button on each row. */
@Composable
fun SupabaseTodosScreen() {
    val colors = LocalAppColors.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // isLoading starts true, so the placeholder shows until the first fetch ends; deleteTodo sets
    // it again around each delete.
    val isLoading = remember { mutableStateOf(true) }
    val todos = remember { mutableStateOf<List<TodoItem>>(emptyList()) }
    var name by remember { mutableStateOf("") }
    LaunchedEffect(Unit) {
        // A failed load leaves an empty list and shows a toast. A CancellationException is not
        // toasted, since it only means the effect was cancelled.
        todos.value = runCatching { fetchTodos() }
            .onFailure { if (it !is kotlinx.coroutines.CancellationException) Toast.makeText(context, "Could not load: ${it.message}", Toast.LENGTH_SHORT).show() }
            .getOrDefault(emptyList())
        // Set after either outcome, so the placeholder does not stay up after a failed load.
        isLoading.value = false
    }
    Column(Modifier.fillMaxSize().background(colors.background).padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("To-dos", color = colors.textPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(name, { name = it }, singleLine = true, modifier = Modifier.weight(1f).testTag("todo_name"))
            Button(onClick = {
                val newName = name.trim()
                if (newName.isNotEmpty()) scope.launch {
                    runCatching { insertTodo(TodoItem(name = newName)); todos.value = fetchTodos() }
                        .onFailure { Toast.makeText(context, "Could not add: ${it.message}", Toast.LENGTH_SHORT).show() }
                    // Runs after the add whether it succeeded or failed, so the field is cleared
                    // even when a toast reports an error.
                    name = ""
                }
            }, modifier = Modifier.padding(start = 8.dp).testTag("todo_add")) { Text("Add") }
        }
        // The placeholder sits above the list rather than replacing it, so the current rows stay
        // visible during a delete.
        if (isLoading.value) Text("Loading…", color = colors.textMuted)
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each row gets its index, the current list and the same scope, context and state
            // holders that deleteTodo takes.
            items(todos.value.size) { i -> SupabaseTodoItemContent(i, todos.value, colors, scope, context, isLoading, todos) }
        }
    }
}

/**
 * Tinted with the theme's live colour, the same colour StartMessage uses for error text.
 */
@Composable
internal fun TodoDeleteIcon(appColors: AppColors) = Icon(Icons.Default.Delete, contentDescription = "Delete", tint = appColors.live)

/** Deletes the `todos` row [todoId] and drops it from [items]; a failure shows as a toast. */
internal fun deleteTodo(scope: CoroutineScope, context: Context, isLoading: MutableState<Boolean>, items: MutableState<List<TodoItem>>, todoId: Int) {
    scope.launch {
        isLoading.value = true
        try {
            executeDelete(todoId)
            // Filtering by id removes every row with that id from the local copy without another
            // fetch; if executeDelete throws, the list stays as it was.
            items.value = items.value.filter { it.id != todoId }
        } catch (e: Exception) {
            Toast.makeText(context, "Could not delete: ${e.message}", Toast.LENGTH_SHORT).show()
        } finally {
            // finally clears the flag on success and on failure alike.
            isLoading.value = false
        }
    }
}
