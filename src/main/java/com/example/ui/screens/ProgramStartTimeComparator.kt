/*
 * Orders programmes by start_time using compareValues, which places any null value first.
 */
package com.example.ui.screens

import com.example.data.SupabaseEpgProgram

class ProgramStartTimeComparator<T> : Comparator<SupabaseEpgProgram> {
    override fun compare(a: SupabaseEpgProgram, b: SupabaseEpgProgram): Int = compareValues(a.start_time, b.start_time)
}
