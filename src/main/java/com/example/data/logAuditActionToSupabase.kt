/*
 * Builds one audit-log row for the given user and inserts it into the audit_logs table. Any
 * exception from building or inserting the row is logged and not rethrown, so the caller cannot
 * tell whether the row was stored.
 */
package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.serialization.json.JsonPrimitive

suspend inline fun logAuditActionToSupabase(currentUser: UserInfo, action: String, entityType: String, entityId: String, detailsText: String) {
    try {
        // The details field holds a JSON object string with a single description key. For example,
        // the text a"b is stored as {"description": "a\"b"}.
        val log = SupabaseAuditLog(
            userId = currentUser.id,
            action = action,
            entityType = entityType,
            entityId = entityId,
            // JsonPrimitive quotes and escapes the text so the details stay valid JSON
            details = "{\"description\": ${JsonPrimitive(detailsText)}}"
        )
        // The insert call takes a list of rows, so the single row is wrapped in listOf.
        supabase.postgrest.from("audit_logs").insert(listOf(log))
    } catch (e: Exception) {
        Log.e("Supabase", "Failed to insert audit log", e)
    }
}
