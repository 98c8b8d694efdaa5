/*
 * Returns null for any item passed in, including null itself.
 */
package com.example.ui.screens

private object NullFilterItemKey {
    operator fun invoke(item: Any?) = null
}
