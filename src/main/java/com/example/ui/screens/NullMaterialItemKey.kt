/*
 * Gives back null for every argument, whether or not it is null.
 */
package com.example.ui.screens

private object NullMaterialItemKey {
    operator fun invoke(item: Any?) = null
}
