package com.example.ui.screens

/**
 * Default content type for the history items: always null.
 */
internal object HistoryItemsNoKey : (Any?) -> Any? { override fun invoke(item: Any?): Any? = null }
