package com.example.ui.screens

/** Default content type for list items: every item maps to null. */
object SecondListDefaultItemKey : Function1<Any?, Any?> {
    /**
     * A null type for every item means all items share one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
