/*
 * Fetches the current user's membership row for one tenant and passes it, or null when none
 * matches, to setTenantMember on the main thread; failures are only logged.
 */
package com.example.data

import com.example.supabase
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun StreamingViewModel.loadTenantMemberRoleFromSupabase(tenantId: String, currentUser: UserInfo) {
    try {
        val member = supabase.postgrest
            .from("tenant_members")
            .select {
                filter {
                    eq("tenant_id", tenantId)
                    eq("user_id", currentUser.id)
                }
            }
            .decodeList<SupabaseTenantMember>()
            .firstOrNull()
        withContext(Dispatchers.Main) { setTenantMember(member) }
        android.util.Log.d("Supabase", "Loaded tenant member role: ${member?.role}")
    } catch (e: Exception) {
        android.util.Log.e("Supabase", "Failed to load tenant member role", e)
    }
}
