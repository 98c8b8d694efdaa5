/*
 * A key function that ignores its item and always returns null.
 */
package com.example.ui.screens

private object PositionalNullItemKey : (Any?) -> Any? {
    override operator fun invoke(item: Any?): Any? = null
}
