/*
 * Returns null as the content type for any element, so all list items share one content type.
 */
package com.example.ui.screens

import kotlin.jvm.internal.Lambda

// Default content type for items in LazyColumn: always null
object ScheduleTabContentItemsDefault1 : Lambda<Nothing?>(1), (Any?) -> Nothing? {
    override fun invoke(index: Any?): Nothing? {
        return null
    }
}
