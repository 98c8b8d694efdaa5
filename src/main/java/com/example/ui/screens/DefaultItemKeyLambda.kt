/*
 * An item key function that returns null for any input.
 */
package com.example.ui.screens

object DefaultItemKeyLambda : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
