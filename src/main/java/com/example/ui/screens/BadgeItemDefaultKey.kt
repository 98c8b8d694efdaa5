/*
 * Key function that returns null for any argument it receives.
 */
package com.example.ui.screens

object BadgeItemDefaultKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
