/*
 * Stores a supplied remote config in the view model's `_remoteAppConfig` state.
 */
package com.example.data

internal suspend fun StreamingViewModel.loadAppConfigFromSupabase(config: SupabaseAppConfig) {
    _remoteAppConfig.value = config
}
