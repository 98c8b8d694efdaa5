/*
 * Ignores whatever item it is given and always returns null.
 */
package com.example.ui.screens

private object NoItemType : (Any) -> Nothing? {
    override fun invoke(item: Any) = null
}
