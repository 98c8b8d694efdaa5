package com.example.ui.screens

// Default content type for the caster list items: none.
object TopCastersNullContentType : Function1<com.example.data.Movie, Nothing?> {
    /**
     * Every movie gets null, so no item differs in content type.
     */
    override fun invoke(item: com.example.data.Movie): Nothing? {
        return null
    }
}
