/*
 * Builds each lazy item's key from its index and its string.
 */
package com.example.ui.screens

class MovieDetailsRoleKey(
    private val key: (Int, String) -> Any,
    private val items: List<String>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
