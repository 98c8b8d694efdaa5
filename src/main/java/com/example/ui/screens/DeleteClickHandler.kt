/*
 * A no-argument callback that, when invoked, passes the item's id and the held scope, context and
 * state holders on to deleteTodo.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.data.TodoItem
import kotlinx.coroutines.CoroutineScope

internal class DeleteClickHandler(
    private val item: TodoItem,
    private val scope: CoroutineScope,
    private val context: Context,
    private val isLoading: MutableState<Boolean>,
    private val items: MutableState<List<TodoItem>>
) : () -> Unit {
    override fun invoke() {
        val todoId = item.id
        // Items without an id are skipped, so a click on them does nothing.
        if (todoId != null) {
            deleteTodo(scope, context, isLoading, items, todoId)
        }
    }
}
