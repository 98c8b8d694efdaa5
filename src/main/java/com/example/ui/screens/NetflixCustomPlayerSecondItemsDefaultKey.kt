package com.example.ui.screens

/** Yields null for every item. */
object NetflixCustomPlayerSecondItemsDefaultKey : (Any?) -> Nothing? {
    /**
     * Returns null whatever the item, like NetflixCustomPlayerItemsDefaultKey.
     */
    override fun invoke(item: Any?): Nothing? = null
}
