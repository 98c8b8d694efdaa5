/*
 * Key function that returns null for any item, leaving items unkeyed.
 */
package com.example.ui.screens

object MovieBoxDetailNoItemKey : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return null
    }
}
