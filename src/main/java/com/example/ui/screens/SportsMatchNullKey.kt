/*
 * A key function that returns null for any item passed in.
 */
package com.example.ui.screens

internal object SportsMatchNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
