/*
 * Key function that ignores its item and always returns null, typed as Void?.
 */
package com.example.ui.screens

object NullItemKey : (Any?) -> Void? {
    override operator fun invoke(item: Any?): Void? = null
}
