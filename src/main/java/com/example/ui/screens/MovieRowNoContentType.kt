/*
 * A content-type function that ignores its item and returns null.
 */
package com.example.ui.screens

object MovieRowNoContentType : (Any?) -> Nothing? {
    override fun invoke(p1: Any?) = null
}
