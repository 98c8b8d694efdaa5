/*
 * Reports failure by passing false to the optional completion handler, and returns null when no
 * handler is given.
 */
package com.example.data

import kotlinx.coroutines.CoroutineScope

internal class FriendRequestFailedCallback(private val onComplete: ((Boolean) -> Unit)?) : suspend (CoroutineScope) -> Unit? {
                override suspend fun invoke(scope: CoroutineScope): Unit? {
                    return onComplete?.invoke(false)
                }
            }
