package com.example.ui.screens

// Default content type: no type for any item.
internal object OttPlatformsDefaultKey : Function1<OttPlatformItem, Any?> {
    /**
     * Ignores the item and returns null for every platform.
     */
    override fun invoke(item: OttPlatformItem): Any? {
        return null
    }
}
