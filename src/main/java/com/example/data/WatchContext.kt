/*
 * Gives all content under WatchContextProvider one WatchContextState, built from the view model's
 * continueWatchingList and a coroutine scope tied to the provider's composition. Reading
 * LocalWatchContext with no provider above it throws.
 */
package com.example.data

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.staticCompositionLocalOf

val LocalWatchContext = staticCompositionLocalOf<WatchContextState> {
    error("No WatchContext provided! Wrap your app in WatchContextProvider.")
}

@Composable
fun WatchContextProvider(
    viewModel: StreamingViewModel,
    content: @Composable () -> Unit
) {
    val coroutineScope = rememberCoroutineScope()
    // Keyed on viewModel, so the state lives through recomposition and is rebuilt only when a
    // different view model is passed in.
    val watchState = remember(viewModel) {
        WatchContextState(
            scope = coroutineScope,
            continueWatchingFlow = viewModel.continueWatchingList
        )
    }

    CompositionLocalProvider(LocalWatchContext provides watchState) {
        content()
    }
}
