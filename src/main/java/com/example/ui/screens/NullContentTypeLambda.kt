package com.example.ui.screens

import kotlin.jvm.internal.Lambda

// Default content type for lazy list items: none.
object NullContentTypeLambda : Lambda<Nothing?>(1), (Any?) -> Nothing? {
    /**
     * Returning null for every item puts all items under one content type.
     */
    override fun invoke(obj: Any?): Nothing? {
        return null
    }
}
