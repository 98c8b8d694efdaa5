/*
 * Ad banner click handler that logs the click and then opens the banner's target URL, if one is
 * set.
 */
package com.example.ui.screens

internal class AdClickAction(
    private val viewModel: com.example.data.StreamingViewModel,
    private val ad: com.example.data.SupabaseAdBanner,
    private val context: android.content.Context
) : () -> Unit {
    override fun invoke() {
        // The click is logged first, so it is recorded even when no link opens.
        viewModel.logAdImpressionInSupabase(ad.id, true)
        // Null, empty or whitespace-only URLs skip the launch.
        if (!ad.target_url.isNullOrBlank()) {
            try {
                val intent = android.content.Intent(
                    android.content.Intent.ACTION_VIEW,
                    android.net.Uri.parse(ad.target_url)
                )
                context.startActivity(intent)
            } catch (e: kotlin.Exception) {
                // Ignored when the link cannot be opened.
            }
        }
    }
}
