/*
 * Overwrites the view model's TV pairings with the supplied list.
 */
package com.example.data

fun StreamingViewModel.applyTvPairings(list: List<SupabaseTvQrPairing>) {
    _tvPairings.value = list
}
