package com.example.data

// Parenthesised filters are raw expressions and are appended without a "." separator
internal val socialNetworkFilterJoiner: (Pair<String, List<String>>) -> CharSequence = { pair: Pair<String, List<String>> ->
    pair.second.joinToString(",") { value ->
        val isRawSqlExpression = value.startsWith("(") && value.endsWith(")")
        // For example ("col", ["eq.1", "(a,b)"]) joins to "col.eq.1,col(a,b)".
        val separator = if (isRawSqlExpression) "" else "."
        "${pair.first}${separator}$value"
    }
}
