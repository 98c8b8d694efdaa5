package com.example.ui.screens

// Default content type for lazy items: every item maps to null.
internal object ItemsDefaultLambda : Function1<Any?, Nothing?> {
    /**
     * Null is a valid content type, so every item shares one type.
     */
    override fun invoke(p1: Any?) = null
}
