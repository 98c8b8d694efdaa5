/*
 * Yields null whatever item it is given, null included.
 */
package com.example.ui.screens

private object NullItemKey {
    operator fun invoke(item: Any?) = null
}
