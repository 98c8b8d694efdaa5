package com.example.ui.screens

/** Default per-item lookup that yields no value for any item. */
object NullItemKey : (Any?) -> Nothing? {
    /**
     * Nothing? allows only null, so every item maps to null whatever its type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
