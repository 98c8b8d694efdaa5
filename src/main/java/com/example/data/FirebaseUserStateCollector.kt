/*
 * Reloads courses through the view model on every user-state emission; the emitted state itself is
 * never read.
 */
package com.example.data

import kotlinx.coroutines.flow.FlowCollector

internal class FirebaseUserStateCollector(private val viewModel: StreamingViewModel) : FlowCollector<FirebaseUserState> {
        override suspend fun emit(value: FirebaseUserState) {
            viewModel.loadCoursesFromFirestore()
        }
    }
