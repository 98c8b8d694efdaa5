/*
 * Fetches the "tenants" row whose id equals tenantId and publishes it as the active tenant, or
 * null when no row matches.
 */
package com.example.data

import com.example.supabase
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun StreamingViewModel.loadTenantDetails(tenantId: String) {
    try {
        val tenant = supabase.postgrest.from("tenants")
            .select {
                filter { eq("id", tenantId) }
            }
            .decodeList<SupabaseTenant>()
            .firstOrNull()

        // The state is written on the main dispatcher, whatever dispatcher the caller runs on.
        withContext(Dispatchers.Main) {
            _activeTenant.value = tenant
        }
        android.util.Log.d("Supabase", "Loaded active tenant: ${tenant?.name}")
    } catch (ex: Exception) {
        // Query and decode errors are only logged, so the previous active tenant stays as it was.
        android.util.Log.e("Supabase", "Failed to load tenant details", ex)
    }
}
