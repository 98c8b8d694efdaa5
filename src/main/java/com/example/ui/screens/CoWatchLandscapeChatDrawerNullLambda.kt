package com.example.ui.screens

/**
 * Default content type of the landscape chat drawer's list items: every item gets null.
 */
object CoWatchLandscapeChatDrawerNullLambda : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
