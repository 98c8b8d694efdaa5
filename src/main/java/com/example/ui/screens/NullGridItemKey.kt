package com.example.ui.screens

/**
 * Default content type for the Shorts grid items: null for every item.
 */
internal object NullGridItemKey : (Any?) -> Nothing? {
  /**
   * Ignores its argument, so every grid item shares one null content type.
   */
  override fun invoke(@Suppress("UNUSED_PARAMETER") index: Any?): Nothing? = null
}
