/*
 * A content-type function that ignores its argument and returns null for every item.
 */
package com.example.ui.screens

private object LearnScreenHeroItemDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
