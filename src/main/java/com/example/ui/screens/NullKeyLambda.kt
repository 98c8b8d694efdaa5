package com.example.ui.screens

import kotlin.jvm.internal.Lambda

/**
 * A single shared function that ignores its argument and always returns null.
 */
object NullKeyLambda : Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
