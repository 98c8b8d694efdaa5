/*
 * Loads EPG program rows from the Supabase epg_programs table into the view model's _epgPrograms
 * state, preferring rows whose channel_id matches the given channel in any of three spellings and
 * otherwise the whole table. Any failure in querying or decoding leaves an empty list and logs the
 * error.
 */
package com.example.data

import android.util.Log
import com.example.supabase
import io.github.jan.supabase.postgrest.postgrest

internal suspend fun StreamingViewModel.loadEpgProgramsFromSupabase(channelId: String?) {
    try {
        val list = if (!channelId.isNullOrBlank()) {
            // For "chan_42" this gives "42", so the filter accepts "chan_42" or "42"; an id
            // without the prefix passes unchanged.
            val normalizedId = channelId.removePrefix("chan_")

            val channelMatches = supabase.postgrest["epg_programs"].select {
                filter {
                    or {
                        eq("channel_id", channelId)
                        eq("channel_id", normalizedId)
                        eq("channel_id", "chan_$normalizedId")
                    }
                }
            }.decodeList<SupabaseEpgProgram>()

            // No rows for this channel: fall back to every program in the table
            channelMatches.ifEmpty {
                supabase.postgrest["epg_programs"]
                    .select()
                    .decodeList<SupabaseEpgProgram>()
            }
        } else {
            supabase.postgrest["epg_programs"]
                .select()
                .decodeList<SupabaseEpgProgram>()
        }
        _epgPrograms.value = list
        Log.d("Supabase", "Loaded ${list.size} EPG programs")
    } catch (e: Exception) {
        _epgPrograms.value = emptyList()
        Log.e("Supabase", "Error loading EPG programs", e)
    }
}
