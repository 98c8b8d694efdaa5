package com.example.ui.screens

// Default content type: no type for any item.
internal object PersonalizedVideosDefaultKey : Function1<String, Any?> {
    /**
     * Ignores the filter string and returns null for every entry.
     */
    override fun invoke(item: String): Any? {
        return null
    }
}
