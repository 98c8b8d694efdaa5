package com.example.ui.screens

import com.example.data.TodoItem
import com.example.supabase
import io.github.jan.supabase.postgrest.postgrest

internal suspend fun insertTodo(newItem: TodoItem) = supabase.postgrest.from("todos").insert(newItem)
