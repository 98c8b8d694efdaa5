package com.example.data

import kotlin.text.endsWith
import kotlin.text.startsWith

private fun declinePairFormatter(it: Pair<String, List<String>>): CharSequence {
    // Example: ("a", ["b", "(c)"]) gives "a.b,a(c)"; an empty list gives "".
    return it.second.joinToString(",") { filter ->
        // Filters already wrapped in parentheses are appended without a dot separator
        val isGroup = filter.startsWith("(") && filter.endsWith(")")
        it.first + (if (isGroup) "" else ".") + filter
    }
}
