package com.example.ui.screens

/**
 * Default content type for the category chip items: null for every item.
 */
internal object NullItemKey : (Any?) -> Nothing? {
  /**
   * Ignores its argument, so every chip shares one null content type.
   */
  override fun invoke(@Suppress("UNUSED_PARAMETER") index: Any?): Nothing? = null
}
