/*
 * Logs an ad banner impression, passing false where clicks pass true.
 */
package com.example.ui.screens

suspend fun logAdImpression(viewModel: com.example.data.StreamingViewModel, ad: com.example.data.SupabaseAdBanner) {
    viewModel.logAdImpressionInSupabase(ad.id, false)
}
