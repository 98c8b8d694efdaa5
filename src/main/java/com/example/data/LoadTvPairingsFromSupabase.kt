/*
 * Fetches the current user's TV QR pairing rows, newest first, and hands the decoded list to the
 * view model on the main thread. Any exception is logged and swallowed, so on failure the view
 * model is left as it was.
 */
package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Order
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadTvPairingsFromSupabase(
    currentUser: UserInfo,
    viewModel: StreamingViewModel
) {
    try {
        val pairings = supabase.postgrest.from("tv_qr_pairings").select {
            filter { eq("profile_id", currentUser.id) }
            order("created_at", Order.DESCENDING) // newest first: the panel shows the current code
        }.decodeList<SupabaseTvQrPairing>()
        
        // Only the view model update runs on the main dispatcher; the network query runs on
        // whatever dispatcher the caller uses.
        withContext(Dispatchers.Main) {
            viewModel.applyTvPairings(pairings)
        }
    } catch (e: Exception) {
        Log.e("Supabase", "Failed to load TV pairings", e)
    }
}
