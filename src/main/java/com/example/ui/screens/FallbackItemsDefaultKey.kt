/*
 * Key function returning null for every item, leaving position-based keys in place.
 */
package com.example.ui.screens

object FallbackItemsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
