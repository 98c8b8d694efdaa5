/*
 * Comma-joins values, each prefixed by the key and a dot; parenthesized values get no dot.
 */
package com.example.data

object PairFilterJoiner : Function1<Pair<String, List<String>>, CharSequence> {
    override fun invoke(p: Pair<String, List<String>>) = p.second.joinToString(",") {
        val wrapped = it.startsWith("(") && it.endsWith(")")
        "${p.first}${if (wrapped) "" else "."}$it"
    }
}
