/*
 * A content type function that gives null for every item.
 */
package com.example.ui.screens

object ItemsDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?) = null
}
