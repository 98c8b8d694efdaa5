/*
 * Submits a support ticket to the gateway's HTTP endpoint and then, for a signed-in user, as a row
 * in the support_tickets table. A ticket built from the gateway reply takes precedence, and the
 * database row supplies one only when the gateway gave none. Failures in either step are logged
 * and swallowed, so the main-thread handoff at the end always runs.
 */
package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

internal suspend fun submitSupportTicketToSupabase(
    imageUrl: String?,
    desc: String,
    viewModel: StreamingViewModel,
    subject: String,
    category: String,
    currentUser: UserInfo?,
    userId: String,
    userName: String,
    userEmail: String
) {
    // Only the database insert uses this text with the attachment link appended; the gateway gets
    // the link as a separate field and the local ticket keeps it in imageUrl.
    val safeDesc = if (imageUrl.isNullOrBlank()) desc else "$desc\n\n[Attachment: $imageUrl]"
    // Stays null unless a backend answers with a ticket; once the gateway sets it, it is never
    // overwritten.
    var createdLocalTicket: SupportTicket? = null

    try {
        val baseUrl = viewModel.gatewayBaseUrl
        val payload = JSONObject().apply {
            put("subject", subject)
            put("category", category)
            put("message", desc)
            if (!imageUrl.isNullOrBlank()) {
                put("image_url", imageUrl)
            }
            put("user_id", userId)
            put("user_name", userName)
            put("user_email", userEmail)
        }
        val requestBody = RequestBody.create(
            "application/json; charset=utf-8".toMediaTypeOrNull(),
            payload.toString()
        )
        val request = Request.Builder()
            .url("$baseUrl/api/support/tickets")
            .post(requestBody)
            .build()

        // execute blocks until the reply arrives, and use closes the response afterwards; a
        // non-success status leaves no ticket.
        viewModel.gatewayHttpClient.newCall(request).execute().use { response ->
        if (response.isSuccessful) {
            val resText = response.body?.string() ?: ""
            // An empty or non-JSON body throws here and ends in the catch below.
            val resJson = JSONObject(resText)
            val ticketObj = resJson.optJSONObject("ticket")
            if (ticketObj != null) {
                createdLocalTicket = SupportTicket(
                    id = ticketObj.optString("id", "TCK-${(8000..9999).random()}"),
                    subject = subject,
                    category = category,
                    description = desc,
                    date = ticketObj.optString("created_at", "").take(10).ifEmpty { "Today" },
                    status = ticketObj.optString("status", "OPEN"),
                    imageUrl = imageUrl
                )
            }
        }
        }
    } catch (e: Exception) {
        Log.w("Support", "Failed to submit ticket to gateway API", e)
    }

    // Attempt to create on Supabase backend if authenticated
    if (currentUser != null) {
        try {
            val ticketIns = supabase.postgrest.from("support_tickets").insert(
                mapOf(
                    "profile_id" to currentUser.id,
                    "subject" to subject,
                    "category" to category,
                    "description" to safeDesc,
                    "status" to "OPEN"
                )
            ) {
                // select() asks for the inserted row back so it can be decoded.
                select()
            }
            val tResp = ticketIns.decodeList<SupabaseSupportTicket>()
            // An empty reply makes first() throw, which is logged like any other insert failure.
            val resTicket = tResp.first()
            if (createdLocalTicket == null) {
                createdLocalTicket = SupportTicket(
                    id = resTicket.id,
                    subject = resTicket.subject,
                    category = resTicket.category,
                    description = desc,
                    date = resTicket.created_at?.take(10) ?: "Today",
                    status = resTicket.status,
                    imageUrl = imageUrl
                )
            }
        } catch (e: Exception) {
            Log.e("Supabase", "Failed to create support ticket in Supabase", e)
        }
    }

    // Switches to the main dispatcher for the view model update, whatever happened in the network
    // steps above.
    withContext(Dispatchers.Main) {
        createSupportTicketOnMainThread(
            createdLocalTicket,
            viewModel,
            subject,
            category,
            desc,
            imageUrl
        )
    }
}

/** Hands the outcome of a submit to the ticket list (a null ticket is made locally there). */
internal suspend fun createSupportTicketOnMainThread(
    createdTicket: SupportTicket?,
    viewModel: StreamingViewModel,
    subject: String,
    category: String,
    desc: String,
    imageUrl: String?
) = viewModel.syncSupportTicketInSupabase(createdTicket, subject, category, desc, imageUrl)
