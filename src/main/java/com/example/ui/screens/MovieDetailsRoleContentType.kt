/*
 * Gives lazy items a content type of null for every index.
 */
package com.example.ui.screens

class MovieDetailsRoleContentType(
    private val items: List<String>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
