package com.example.ui.screens

import com.example.supabase
import com.example.data.TodoItem
import io.github.jan.supabase.postgrest.postgrest

internal suspend fun fetchTodos(): List<TodoItem> {
    return supabase.postgrest.from("todos").select().decodeList<TodoItem>()
}
