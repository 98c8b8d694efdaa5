/*
 * Key function that ignores its argument and always returns null.
 */
package com.example.ui.screens

import kotlin.jvm.internal.Lambda

object CoWatchItemsNullKey : Lambda<Nothing?>(1), (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
