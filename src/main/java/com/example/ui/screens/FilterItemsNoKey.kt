package com.example.ui.screens

/**
 * Default content type for the filter items: always null.
 */
internal object FilterItemsNoKey : (Any?) -> Any? { override fun invoke(item: Any?): Any? = null }
