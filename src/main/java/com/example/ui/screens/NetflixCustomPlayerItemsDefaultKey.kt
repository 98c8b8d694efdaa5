package com.example.ui.screens

/** Yields null for every item. */
object NetflixCustomPlayerItemsDefaultKey : (Any?) -> Nothing? {
    /**
     * Returns null whatever the item, so no item gets a key of its own.
     */
    override fun invoke(item: Any?): Nothing? = null
}
