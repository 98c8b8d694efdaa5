package com.example

import com.example.data.AndroidSessionManager
import com.example.data.AppContextHolder
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.MemoryCodeVerifierCache
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.storage.Storage
import io.github.jan.supabase.storage.resumable.MemoryResumableCache

/**
 * The app's Supabase client: Auth (session kept by [AndroidSessionManager]), Postgrest and Storage,
 * pointed at BuildConfig.SUPABASE_URL.
 */
val supabase: SupabaseClient by lazy {
    createSupabaseClient(BuildConfig.SUPABASE_URL, BuildConfig.SUPABASE_ANON_KEY) {
        install(Auth) {
            sessionManager = AndroidSessionManager { AppContextHolder.appContext }
            codeVerifierCache = MemoryCodeVerifierCache()
        }
        install(Postgrest)
        install(Storage) { resumable { cache = MemoryResumableCache() } }
    }
}

@JvmName("supabaseClient")
fun getSupabase(): SupabaseClient = supabase
