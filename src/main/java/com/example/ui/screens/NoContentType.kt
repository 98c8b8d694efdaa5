/*
 * Holds a content-type function that returns null for every item.
 */
package com.example.ui.screens

private val NoContentType: (Any?) -> Nothing? = { null }
