package com.example.ui.screens

import com.example.supabase
import io.github.jan.supabase.postgrest.postgrest

internal suspend fun executeDelete(todoId: Int) = supabase.postgrest.from("todos").delete { filter { eq("id", todoId) } }
